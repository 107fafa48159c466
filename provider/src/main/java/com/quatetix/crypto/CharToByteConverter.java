/*
 * Declares a named scheme for turning password characters into bytes.
 */
package com.quatetix.crypto;

public abstract interface CharToByteConverter
{
  public abstract String getType();
  
  public abstract byte[] convert(char[] password);
}
