/*
 * Turns an SM2 public point into and out of four shapes: a java.security ECPoint, an ASN.1
 * sequence, a bit string and a raw byte array. Each decoding constructor slices fixed 32-byte
 * halves into the x and y fields, and both encoders rebuild bytes from those fields, so a point
 * read in one shape can be written in the other. getInstance returns an existing instance
 * unchanged and parses anything else as a sequence.
 */
package com.quatetix.asn1.pkcs;

import com.quatetix.asn1.ASN1Object;
import com.quatetix.asn1.ASN1Primitive;
import com.quatetix.asn1.ASN1Sequence;
import com.quatetix.asn1.ASN1TaggedObject;
import com.quatetix.asn1.DERBitString;
import com.quatetix.asn1.DEROctetString;
import com.quatetix.asn1.DERSequence;
import com.quatetix.util.BigIntegerUitl;

import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.util.Enumeration;

/**
 * Holds an SM2 public point as affine x and y. The ASN.1 form is a sequence of one 64-byte x‖y octet
 * string, and the raw form is 65 bytes with a leading 0x04.
 */
public class SM2PublicKeyStructure extends ASN1Object
{
  private BigInteger x;
  private BigInteger y;
  
  public static SM2PublicKeyStructure getInstance(ASN1TaggedObject obj, boolean explicit)
  {
    return getInstance(ASN1Sequence.getInstance(obj, explicit));
  }
  
  /**
   * Null gives null, an instance is returned as is, and any other object must be accepted by
   * ASN1Sequence.getInstance.
   */
  public static SM2PublicKeyStructure getInstance(Object obj)
  {
    if ((obj instanceof SM2PublicKeyStructure)) {
      return (SM2PublicKeyStructure)obj;
    }
    if (obj != null) {
      return new SM2PublicKeyStructure(ASN1Sequence.getInstance(obj));
    }
    return null;
  }
  
  public SM2PublicKeyStructure(ECPoint Q)
  {
    this.x = Q.getAffineX();
    this.y = Q.getAffineY();
  }
  
  /**
   * Reads only the first element, which must be a DEROctetString of at least 64 bytes: bytes 0 to
   * 31 become x and bytes 32 to 63 become y, both as positive numbers, and a shorter string throws
   * an index exception.
   */
  public SM2PublicKeyStructure(ASN1Sequence seq)
  {
    Enumeration e = seq.getObjects();
    byte[] octets = ((DEROctetString)e.nextElement()).getOctets();
    byte[] tmp = new byte[32];
    System.arraycopy(octets, 0, tmp, 0, 32);
    this.x = BigIntegerUitl.toPositiveInteger(tmp);
    System.arraycopy(octets, 32, tmp, 0, 32);
    this.y = BigIntegerUitl.toPositiveInteger(tmp);
  }
  
  /**
   * Byte 0 is skipped without being checked, so the bit string needs at least 65 bytes, with x at
   * 1 to 32 and y at 33 to 64.
   */
  public SM2PublicKeyStructure(DERBitString publicKeyData)
  {
    byte[] octets = publicKeyData.getBytes();
    byte[] tmp = new byte[32];
    System.arraycopy(octets, 1, tmp, 0, 32);
    this.x = BigIntegerUitl.toPositiveInteger(tmp);
    System.arraycopy(octets, 33, tmp, 0, 32);
    this.y = BigIntegerUitl.toPositiveInteger(tmp);
  }
  
  /**
   * Same layout as the bit string form, and as the array getPublicKey returns.
   */
  public SM2PublicKeyStructure(byte[] octets)
  {
    byte[] tmp = new byte[32];
    System.arraycopy(octets, 1, tmp, 0, 32);
    this.x = BigIntegerUitl.toPositiveInteger(tmp);
    System.arraycopy(octets, 33, tmp, 0, 32);
    this.y = BigIntegerUitl.toPositiveInteger(tmp);
  }
  
  public ECPoint getQ()
  {
    return new ECPoint(this.x, this.y);
  }
  
  public ASN1Primitive toASN1Primitive()
  {
    byte[] tmp = new byte[64];
    System.arraycopy(BigIntegerUitl.asUnsigned32ByteArray(this.x), 0, tmp, 0, 32);
    System.arraycopy(BigIntegerUitl.asUnsigned32ByteArray(this.y), 0, tmp, 32, 32);
    DEROctetString key = new DEROctetString(tmp);
    return new DERSequence(key);
  }
  
  public byte[] getPublicKey()
  {
    byte[] publicKey = new byte[65];
    // The leading 4 marks an uncompressed point.
    publicKey[0] = 4;
    System.arraycopy(BigIntegerUitl.asUnsigned32ByteArray(this.x), 0, publicKey, 1, 32);
    System.arraycopy(BigIntegerUitl.asUnsigned32ByteArray(this.y), 0, publicKey, 33, 32);
    return publicKey;
  }
}
