package com.quatetix.asn1.pkcs;

import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.util.BigIntegerUitl;

/**
 * Converts between DSA signature structures and the device's DSArefSignature. r and s are below
 * q, of at most 256 bits for every key size, so they leave as 32-byte unsigned arrays for the Lite
 * (up to 2048 bits) and the Ex keys alike.
 */
public class DSAStructureUtil
{
  public static DSASignStructure convert(DSArefSignature signature)
  {
    return new DSASignStructure(BigIntegerUitl.toPositiveInteger(signature.getR()),
        BigIntegerUitl.toPositiveInteger(signature.getS()));
  }
  
  /**
   * @param bits the size of the key the signature belongs to
   */
  public static DSArefSignature convert(int bits, DSASignStructure signatureSt)
  {
    return new DSArefSignature(BigIntegerUitl.asUnsigned32ByteArray(signatureSt.getR()),
        BigIntegerUitl.asUnsigned32ByteArray(signatureSt.getS()));
  }
}
