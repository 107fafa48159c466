/*
 * Declares a stream cipher: init sets direction and parameters, then returnByte handles one byte
 * and processBytes a range from in to out, and reset restarts it.
 */
package com.quatetix.crypto;

public abstract interface StreamCipher
{
  public abstract void init(boolean forEncryption, CipherParameters params)
    throws IllegalArgumentException;
  
  public abstract String getAlgorithmName();
  
  public abstract byte returnByte(byte in);
  
  public abstract int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
    throws DataLengthException;
  
  public abstract void reset();
}
