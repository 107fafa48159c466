/*
 * Holds an SM2 signature as the integers r and s and converts it to and from a two-element DER
 * SEQUENCE. DSASignStructure reuses it for DSA signatures.
 */
package com.quatetix.asn1.pkcs;

import com.quatetix.asn1.ASN1EncodableVector;
import com.quatetix.asn1.ASN1Integer;
import com.quatetix.asn1.ASN1Object;
import com.quatetix.asn1.ASN1Primitive;
import com.quatetix.asn1.ASN1Sequence;
import com.quatetix.asn1.DERSequence;

import java.math.BigInteger;

/**
 * An SM2 signature (GM/T 0009): SEQUENCE { r INTEGER, s INTEGER }.
 */
public class SM2SignStructure extends ASN1Object
{
  private BigInteger r;
  private BigInteger s;

  /**
   * Takes an SM2SignStructure, a sequence or its DER encoding.
   */
  public static SM2SignStructure getInstance(Object obj)
  {
    // An existing instance is returned as is, not copied.
    if ((obj instanceof SM2SignStructure)) {
      return (SM2SignStructure)obj;
    }
    if (obj != null) {
      ASN1Sequence seq = ASN1Sequence.getInstance(obj);
      // Only elements 0 and 1 are read, as r and s; any further elements are ignored.
      return new SM2SignStructure(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
        ASN1Integer.getInstance(seq.getObjectAt(1)).getValue());
    }
    // A null argument gives null.
    return null;
  }

  public SM2SignStructure(BigInteger r, BigInteger s)
  {
    this.r = r;
    this.s = s;
  }

  public BigInteger getR()
  {
    return this.r;
  }

  public BigInteger getS()
  {
    return this.s;
  }

  public ASN1Primitive toASN1Primitive()
  {
    ASN1EncodableVector v = new ASN1EncodableVector();
    // r is always written before s, matching the order getInstance reads back.
    v.add(new ASN1Integer(this.r));
    v.add(new ASN1Integer(this.s));
    return new DERSequence(v);
  }
}
