/*
 * Converts SM2 values between the device structures SM2refCipher, SM2refSignature and
 * SM2refPublicKey, the DER structures and the key parameter objects, and checks that each value
 * survives the trip. The fixed 32-byte inputs test the conversions through unsigned integers.
 */
package com.quatetix.asn1.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quatetix.asn1.DERBitString;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.jcajce.provider.asymmetric.util.SM2KeyUtil;
import com.quatetix.util.encoders.Hex;

import java.math.BigInteger;
import java.security.spec.ECPoint;

import org.junit.Test;

/**
 * SM2 keys, signatures and ciphertexts to the device structures and back, and the structures to and
 * from DER.
 */
public class SM2StructuresTest {
    /**
     * X has its top bit set and Y has 31 leading zero bytes, so conversions through unsigned
     * integers must pad or trim back to exactly 32 bytes.
     */
    private static final byte[] X = Hex.decode("ff00000000000000000000000000000000000000000000000000000000000001");
    private static final byte[] Y = Hex.decode("0000000000000000000000000000000000000000000000000000000000000002");

    @Test
    public void cipherAndSignatureGoToDerAndBack() throws Exception {
        // The third argument, three bytes, is the ciphertext and the fourth, 32 zero bytes, the
        // hash; the tail check counts 2+32 bytes for the hash octet string and 2+3 for the
        // ciphertext, 39 in all.
        SM2refCipher cipher = new SM2refCipher(X, Y, new byte[] { 5, 6, 7 }, new byte[32]);
        byte[] der = SM2StructureUtil.convert(cipher).getEncoded("DER");
        SM2refCipher back = SM2StructureUtil.convert(SM2CipherStructure.getInstance(der));
        assertArrayEquals(X, back.getX());
        assertArrayEquals(Y, back.getY());
        assertArrayEquals(cipher.getC(), back.getC());
        assertArrayEquals(cipher.getM(), back.getM());
        // GM/T 0009 order: x, y, then the hash before the ciphertext
        assertArrayEquals(Hex.decode("0420" + Hex.toHexString(new byte[32]) + "0403050607"),
                java.util.Arrays.copyOfRange(der, der.length - 39, der.length));

        // X and Y serve as r and s here: convert(X, Y) builds the DER signature, which is parsed
        // and turned into the device form, whose r and s must equal the 32-byte inputs.
        SM2refSignature signature = SM2StructureUtil.convert(SM2SignStructure.getInstance(
                SM2StructureUtil.convert(X, Y).getEncoded("DER")));
        assertArrayEquals(X, signature.getR());
        assertArrayEquals(Y, signature.getS());
        // The reverse direction gives r as a BigInteger read as unsigned, so the top byte ff of X
        // does not make it negative.
        assertEquals(new BigInteger(1, X), SM2StructureUtil.convert(new SM2refSignature(X, Y)).getR());
    }

    @Test
    public void publicKeyStructureReadsItsOwnEncoding() throws Exception {
        // Each constructor, from DER, from a bit string and from the raw key bytes, must yield the
        // same point Q.
        SM2PublicKeyStructure key = new SM2PublicKeyStructure(new ECPoint(new BigInteger(1, X), new BigInteger(1, Y)));
        assertEquals(key.getQ(), SM2PublicKeyStructure.getInstance(key.getEncoded()).getQ());
        assertEquals(key.getQ(), new SM2PublicKeyStructure(new DERBitString(key.getPublicKey())).getQ());
        assertEquals(key.getQ(), new SM2PublicKeyStructure(key.getPublicKey()).getQ());
    }

    @Test
    public void keysBecomeDeviceKeysOf32Bytes() {
        // An x of one must come back left-padded to 32 bytes ending in 01.
        SM2refPublicKey pub = SM2KeyUtil.convert(new SM2KeyParameters(256, false, BigInteger.ONE, new BigInteger(1, Y)));
        assertArrayEquals(Hex.decode("0000000000000000000000000000000000000000000000000000000000000001"), pub.getX());
        assertArrayEquals(Y, pub.getY());
        // d = 2 comes back as 32 bytes ending in 02, which equals Y.
        assertArrayEquals(Y, SM2KeyUtil.convert(new SM2PrivateKeyParameters(256, null, null, BigInteger.valueOf(2))).getD());
    }
}
