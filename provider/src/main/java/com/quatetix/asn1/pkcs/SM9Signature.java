/*
 * Holds an SM9 signature as the bytes h and the point S, reusing SM9SignUserPrivateKey for S's two
 * integers. Converts it to and from DER, with S nested as its own sequence.
 */
package com.quatetix.asn1.pkcs;

import com.quatetix.asn1.ASN1Encodable;
import com.quatetix.asn1.ASN1Object;
import com.quatetix.asn1.ASN1OctetString;
import com.quatetix.asn1.ASN1Primitive;
import com.quatetix.asn1.ASN1Sequence;
import com.quatetix.asn1.DEROctetString;
import com.quatetix.asn1.DERSequence;

/**
 * An SM9 signature: SEQUENCE { h OCTET STRING, S SEQUENCE { x INTEGER, y INTEGER } }.
 */
public class SM9Signature extends ASN1Object
{
  private byte[] h;
  private SM9SignUserPrivateKey sm9SignPrivateKey;

  public static SM9Signature getInstance(Object obj)
  {
    if (obj instanceof SM9Signature) {
      return (SM9Signature)obj;
    }
    ASN1Sequence seq = ASN1Sequence.getInstance(obj);
    // Element 0 is h and element 1 is S; further elements are ignored.
    return new SM9Signature(ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets(),
        SM9SignUserPrivateKey.getInstance(seq.getObjectAt(1)));
  }

  public SM9Signature(byte[] h, byte[] x, byte[] y)
  {
    // x and y are unsigned byte arrays, turned into integers by SM9IntegerSequence.
    this(h, new SM9SignUserPrivateKey(x, y));
  }

  private SM9Signature(byte[] h, SM9SignUserPrivateKey sm9SignPrivateKey)
  {
    this.h = h;
    this.sm9SignPrivateKey = sm9SignPrivateKey;
  }

  public byte[] getH()
  {
    return this.h;
  }

  public SM9SignUserPrivateKey getSm9SignPrivateKey()
  {
    return this.sm9SignPrivateKey;
  }

  public ASN1Primitive toASN1Primitive()
  {
    // S is added as an encodable object, so its own toASN1Primitive supplies the inner SEQUENCE of
    // x and y.
    return new DERSequence(new ASN1Encodable[] { new DEROctetString(this.h), this.sm9SignPrivateKey });
  }
}
