/*
 * Converts SM2 ciphertexts and signatures between device structs, ASN.1 structures, raw bytes and
 * BigIntegers. Every inbound path reads its numbers through BigIntegerUitl.toPositiveInteger, and
 * every outbound path writes each coordinate or signature half with asUnsigned32ByteArray before
 * building the device struct.
 */
package com.quatetix.asn1.pkcs;

import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.util.BigIntegerUitl;

import java.math.BigInteger;

public class SM2StructureUtil
{
  public SM2StructureUtil() {}
  
  /**
   * Takes m before c, but SM2CipherStructure receives c before m, the same order the other cipher
   * conversions use.
   */
  public static SM2CipherStructure convert(byte[] bx, byte[] by, byte[] bm, byte[] bc)
  {
    BigInteger x = BigIntegerUitl.toPositiveInteger(bx);
    BigInteger y = BigIntegerUitl.toPositiveInteger(by);
    return new SM2CipherStructure(x, y, bc, bm);
  }
  
  public static SM2CipherStructure convert(BigInteger x, BigInteger y, byte[] bm, byte[] bc)
  {
    // Sends BigInteger input through the same byte-to-positive conversion as byte input, so both
    // overloads build their values the same way.
    x = BigIntegerUitl.toPositiveInteger(x.toByteArray());
    y = BigIntegerUitl.toPositiveInteger(y.toByteArray());
    return new SM2CipherStructure(x, y, bc, bm);
  }
  
  public static SM2CipherStructure convert(SM2refCipher cipher)
  {
    int cLength = cipher.getCLength();
    BigInteger x = BigIntegerUitl.toPositiveInteger(cipher.getX());
    BigInteger y = BigIntegerUitl.toPositiveInteger(cipher.getY());
    // Copies only the first getCLength bytes of getC, which must hold at least that many; m is
    // passed on as getM returns it.
    byte[] c = new byte[cLength];
    System.arraycopy(cipher.getC(), 0, c, 0, c.length);
    byte[] m = cipher.getM();
    

    return new SM2CipherStructure(x, y, c, m);
  }
  
  public static SM2refCipher convert(SM2CipherStructure cipherSt)
  {
    // Coordinates go to the device struct as 32-byte arrays, while c and m pass through unchanged.
    byte[] x = BigIntegerUitl.asUnsigned32ByteArray(cipherSt.getX());
    byte[] y = BigIntegerUitl.asUnsigned32ByteArray(cipherSt.getY());
    byte[] c = cipherSt.getC();
    byte[] m = cipherSt.getM();
    

    return new SM2refCipher(x, y, c, m);
  }
  
  public static SM2SignStructure convert(BigInteger r, BigInteger s)
  {
    r = BigIntegerUitl.toPositiveInteger(r.toByteArray());
    s = BigIntegerUitl.toPositiveInteger(s.toByteArray());
    

    return new SM2SignStructure(r, s);
  }
  
  public static SM2SignStructure convert(byte[] br, byte[] bs)
  {
    BigInteger r = BigIntegerUitl.toPositiveInteger(br);
    BigInteger s = BigIntegerUitl.toPositiveInteger(bs);
    

    return new SM2SignStructure(r, s);
  }
  
  public static SM2SignStructure convert(SM2refSignature signature)
  {
    BigInteger r = BigIntegerUitl.toPositiveInteger(signature.getR());
    BigInteger s = BigIntegerUitl.toPositiveInteger(signature.getS());
    

    return new SM2SignStructure(r, s);
  }
  
  public static SM2refSignature convert(SM2SignStructure signatureSt)
  {
    // r and s likewise go out as 32-byte arrays.
    byte[] r = BigIntegerUitl.asUnsigned32ByteArray(signatureSt.getR());
    byte[] s = BigIntegerUitl.asUnsigned32ByteArray(signatureSt.getS());
    

    return new SM2refSignature(r, s);
  }
}
