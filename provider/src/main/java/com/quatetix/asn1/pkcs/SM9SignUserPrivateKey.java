package com.quatetix.asn1.pkcs;

import com.quatetix.asn1.ASN1Sequence;

import java.math.BigInteger;

/**
 * An SM9 sign user private key, a point: SEQUENCE { x INTEGER, y INTEGER }. An SM9 signature's
 * point S has the same form.
 */
public class SM9SignUserPrivateKey extends SM9IntegerSequence
{
  public static SM9SignUserPrivateKey getInstance(Object obj)
  {
    return obj instanceof SM9SignUserPrivateKey ? (SM9SignUserPrivateKey)obj : new SM9SignUserPrivateKey(ASN1Sequence.getInstance(obj));
  }

  public SM9SignUserPrivateKey(byte[] x, byte[] y)
  {
    super(x, y);
  }

  private SM9SignUserPrivateKey(ASN1Sequence seq)
  {
    super(seq, 2);
  }

  public BigInteger getX()
  {
    return this.values[0];
  }

  public BigInteger getY()
  {
    return this.values[1];
  }
}
