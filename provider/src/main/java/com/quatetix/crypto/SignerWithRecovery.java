/*
 * A Signer that also reports a recovered message, whether it is complete, and can be updated with
 * a signature's recovered message.
 */
package com.quatetix.crypto;

public abstract interface SignerWithRecovery
  extends Signer
{
  public abstract boolean hasFullMessage();
  
  public abstract byte[] getRecoveredMessage();
  
  public abstract void updateWithRecoveredMessage(byte[] signature)
    throws InvalidCipherTextException;
}
