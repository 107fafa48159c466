package com.quatetix.asn1.pkcs;

import java.math.BigInteger;

/**
 * A DSA signature as the two integers r and s, SEQUENCE { r INTEGER, s INTEGER } as an SM2 one.
 */
public class DSASignStructure extends SM2SignStructure
{
  public DSASignStructure(BigInteger r, BigInteger s)
  {
    super(r, s);
  }
}
