package com.quatetix.asn1.pkcs;

/**
 * An SM9 encryption master public key, a point x, y.
 */
public class SM9EncryptMasterPublicKey extends SM9IntegerSequence
{
  public SM9EncryptMasterPublicKey(byte[] x, byte[] y)
  {
    super(x, y);
  }

  /**
   * The 65-byte form 04 ‖ x ‖ y.
   */
  public byte[] getPublicKey()
  {
    return point();
  }
}
