package com.quatetix.asn1.pkcs;

import com.quatetix.asn1.ASN1EncodableVector;
import com.quatetix.asn1.ASN1Integer;
import com.quatetix.asn1.ASN1Object;
import com.quatetix.asn1.ASN1OctetString;
import com.quatetix.asn1.ASN1Primitive;
import com.quatetix.asn1.ASN1Sequence;
import com.quatetix.asn1.DEROctetString;
import com.quatetix.asn1.DERSequence;

import java.math.BigInteger;

/**
 * An SM2 ciphertext in the GM/T 0009 order: SEQUENCE { x INTEGER, y INTEGER, HASH OCTET STRING,
 * CipherText OCTET STRING }, where (x, y) is C1, HASH is C3 and CipherText is C2.
 */
public class SM2CipherStructure extends ASN1Object
{
  private BigInteger x;
  private BigInteger y;
  private byte[] C;
  private byte[] M;

  /**
   * Takes an SM2CipherStructure, a sequence or its DER encoding.
   */
  public static SM2CipherStructure getInstance(Object obj)
  {
    if ((obj instanceof SM2CipherStructure)) {
      return (SM2CipherStructure)obj;
    }
    if (obj != null) {
      ASN1Sequence seq = ASN1Sequence.getInstance(obj);
      return new SM2CipherStructure(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
        ASN1Integer.getInstance(seq.getObjectAt(1)).getValue(),
        ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets(),
        ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets());
    }
    return null;
  }

  /**
   * @param C the ciphertext C2
   * @param M the hash C3
   */
  public SM2CipherStructure(BigInteger x, BigInteger y, byte[] C, byte[] M)
  {
    this.x = x;
    this.y = y;
    this.C = C;
    this.M = M;
  }

  public BigInteger getX()
  {
    return this.x;
  }

  public BigInteger getY()
  {
    return this.y;
  }

  public byte[] getC()
  {
    return this.C;
  }

  public byte[] getM()
  {
    return this.M;
  }

  public ASN1Primitive toASN1Primitive()
  {
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(new ASN1Integer(this.x));
    v.add(new ASN1Integer(this.y));
    v.add(new DEROctetString(this.M));
    v.add(new DEROctetString(this.C));
    return new DERSequence(v);
  }
}
