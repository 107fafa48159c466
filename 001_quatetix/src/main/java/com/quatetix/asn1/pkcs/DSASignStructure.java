package com.quatetix.asn1.pkcs;

import java.math.BigInteger;

/**
 * A DSA signature as the two integers r and s.
 */
public class DSASignStructure
{
  private BigInteger r;
  private BigInteger s;
  
  public DSASignStructure(BigInteger r, BigInteger s)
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
}
