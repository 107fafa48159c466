package com.quatetix.asn1.pkcs;

/**
 * An SM9 sign master public key, a point with two-part coordinates xa, xb, ya, yb.
 */
public class SM9SignMasterPublicKey extends SM9IntegerSequence
{
  public SM9SignMasterPublicKey(byte[] xa, byte[] xb, byte[] ya, byte[] yb)
  {
    super(xa, xb, ya, yb);
  }

  /**
   * The 129-byte form 04 ‖ xa ‖ xb ‖ ya ‖ yb.
   */
  public byte[] getPublicKey()
  {
    return point();
  }
}
