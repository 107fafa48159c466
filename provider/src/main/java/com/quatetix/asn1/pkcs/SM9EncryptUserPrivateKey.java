package com.quatetix.asn1.pkcs;

import com.quatetix.asn1.ASN1Sequence;

import java.math.BigInteger;

/**
 * An SM9 encryption user private key, a point with two-part coordinates:
 * SEQUENCE { xa INTEGER, xb INTEGER, ya INTEGER, yb INTEGER }.
 */
public class SM9EncryptUserPrivateKey extends SM9IntegerSequence
{
  public static SM9EncryptUserPrivateKey getInstance(Object obj)
  {
    return obj instanceof SM9EncryptUserPrivateKey ? (SM9EncryptUserPrivateKey)obj : new SM9EncryptUserPrivateKey(ASN1Sequence.getInstance(obj));
  }

  public SM9EncryptUserPrivateKey(byte[] xa, byte[] xb, byte[] ya, byte[] yb)
  {
    super(xa, xb, ya, yb);
  }

  private SM9EncryptUserPrivateKey(ASN1Sequence seq)
  {
    super(seq, 4);
  }

  public BigInteger getXa()
  {
    return this.values[0];
  }

  public BigInteger getXb()
  {
    return this.values[1];
  }

  public BigInteger getYa()
  {
    return this.values[2];
  }

  public BigInteger getYb()
  {
    return this.values[3];
  }
}
