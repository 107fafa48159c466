/*
 * Declares moving a cipher's position by a count or to an absolute point, and reading that
 * position.
 */
package com.quatetix.crypto;

public abstract interface SkippingCipher
{
  public abstract long skip(long numberOfBytes);
  
  public abstract long seekTo(long position);
  
  public abstract long getPosition();
}
