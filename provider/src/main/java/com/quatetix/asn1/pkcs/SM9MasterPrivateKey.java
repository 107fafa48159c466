/*
 * Holds the SM9 master private key s as a one-integer sequence. It is built from device bytes, or
 * parsed from a sequence, where any size but one is rejected.
 */
package com.quatetix.asn1.pkcs;

import com.quatetix.asn1.ASN1Sequence;

import java.math.BigInteger;

/**
 * An SM9 master private key: SEQUENCE { s INTEGER }.
 */
public class SM9MasterPrivateKey extends SM9IntegerSequence
{
  public static SM9MasterPrivateKey getInstance(Object obj)
  {
    return obj instanceof SM9MasterPrivateKey ? (SM9MasterPrivateKey)obj : new SM9MasterPrivateKey(ASN1Sequence.getInstance(obj));
  }

  public SM9MasterPrivateKey(byte[] s)
  {
    super(s);
  }

  private SM9MasterPrivateKey(ASN1Sequence seq)
  {
    super(seq, 1);
  }

  public BigInteger getS()
  {
    return this.values[0];
  }
}
