/*
 * Declares key encapsulation: after init, encrypt writes into out and decrypt reads from in, each
 * returning key parameters.
 */
package com.quatetix.crypto;

public abstract interface KeyEncapsulation
{
  public abstract void init(CipherParameters param);
  
  public abstract CipherParameters encrypt(byte[] out, int outOff, int keyLen);
  
  public abstract CipherParameters decrypt(byte[] in, int inOff, int inLen, int keyLen);
}
