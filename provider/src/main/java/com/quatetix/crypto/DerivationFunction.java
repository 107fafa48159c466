/*
 * Declares a derivation function: init with parameters, then generateBytes fills len bytes of out
 * from outOff.
 */
package com.quatetix.crypto;

public abstract interface DerivationFunction
{
  public abstract void init(DerivationParameters param);
  
  public abstract int generateBytes(byte[] out, int outOff, int len)
    throws DataLengthException, IllegalArgumentException;
}
