/*
 * Checks HsmMac, a MAC chosen by algorithm name and keyed by an HsmSecretKeySpec, against
 * published HMAC and CMAC values and against the library's own HMac and CMac. The helper mac
 * builds an HsmMac, calls init with null, feeds all the data, and expects doFinal to write exactly
 * getMacSize bytes. reference does the same with a software Mac keyed by raw bytes. Index 0 in
 * HsmSecretKeySpec goes with raw key bytes, and index 1 with the slot key test.
 */
package com.quatetix.crypto.macs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.quatetix.crypto.BlockCipher;
import com.quatetix.crypto.DataLengthException;
import com.quatetix.crypto.Mac;
import com.quatetix.crypto.digests.SM3Digest;
import com.quatetix.crypto.engines.DESedeEngine;
import com.quatetix.crypto.engines.SM4Engine;
import com.quatetix.crypto.params.KeyParameter;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;
import com.quatetix.util.encoders.Hex;

import java.security.InvalidParameterException;

import org.junit.Test;

public class HsmMacTest {
    private static final byte[] JEFE = "Jefe".getBytes();
    private static final byte[] WHAT = "what do ya want for nothing?".getBytes();

    private static byte[] mac(String algorithm, HsmSecretKeySpec key, byte[] data) {
        HsmMac mac = new HsmMac(algorithm, key);
        // The key is passed to the constructor, and init is called with null.
        mac.init(null);
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        // doFinal returns the count of bytes written, which must fill the buffer sized by
        // getMacSize.
        assertEquals(out.length, mac.doFinal(out, 0));
        return out;
    }

    private static byte[] reference(Mac mac, byte[] key, byte[] data) {
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    /**
     * RFC 2202 and RFC 4231, test case 2.
     */
    @Test
    public void hmacOfEachDigestEqualsThePublishedValue() {
        // Pairs of algorithm name and expected hex MAC for key Jefe and the data WHAT; the name
        // doubles as the failure message.
        String[][] cases = {
                { "HmacMD5", "750c783e6ab0b503eaa86e310a5db738" },
                { "HmacSHA-1", "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79" },
                { "HmacSHA-224", "a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44" },
                { "HmacSHA-256", "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843" },
                { "HmacSHA-384", "af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e"
                        + "8e2240ca5e69e2c78b3239ecfab21649" },
                { "HmacSHA-512", "164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"
                        + "9758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737" } };
        for (String[] c : cases) {
            assertEquals(c[0], c[1], Hex.toHexString(mac(c[0], new HsmSecretKeySpec(0, JEFE, "HMAC"), WHAT)));
        }
        // SM3 has no value in those RFCs, so it is compared with the library's HMac over SM3 on
        // the same key and data.
        assertArrayEquals(reference(new HMac(new SM3Digest()), JEFE, WHAT),
                mac("HmacSM3", new HsmSecretKeySpec(0, JEFE, "HMAC"), WHAT));
    }

    /**
     * RFC 4493, example 2, for AES; the library's CMAC for SM4 and DESede.
     */
    @Test
    public void cmacWithARawKey() {
        // A 16-byte key and a 16-byte message; the same key also serves SM4 and DESede below.
        byte[] key = Hex.decode("2b7e151628aed2a6abf7158809cf4f3c");
        byte[] message = Hex.decode("6bc1bee22e409f96e93d7e117393172a");
        assertEquals("070a16b46b4d4144f79bdd9dd04a287c",
                Hex.toHexString(mac("AES", new HsmSecretKeySpec(0, key, "AES"), message)));
        String[] names = { "SM4", "DESede" };
        BlockCipher[] ciphers = { new SM4Engine(), new DESedeEngine() };
        for (int i = 0; i < names.length; i++) {
            assertArrayEquals(names[i], reference(new CMac(ciphers[i]), key, message),
                    mac(names[i], new HsmSecretKeySpec(0, key, names[i]), message));
        }
    }

    @Test
    public void macsWithASlotKey() {
        // The same bytes are passed with index 1 and with index 0, so any difference in output
        // comes from the index.
        byte[] bytes = new byte[16];
        String[] names = { "HmacSHA-256", "SM4" };
        int[] sizes = { 32, 16 };
        for (int i = 0; i < names.length; i++) {
            byte[] slot = mac(names[i], new HsmSecretKeySpec(1, bytes, "MAC"), WHAT);
            // HMAC over SHA-256 gives 32 bytes and SM4 CMAC 16, the cipher's block size.
            assertEquals(names[i], sizes[i], slot.length);
            // A second call must give the same MAC, so the key behind index 1 stays the same
            // between calls.
            assertArrayEquals(slot, mac(names[i], new HsmSecretKeySpec(1, bytes, "MAC"), WHAT));
            assertFalse(Hex.toHexString(slot).equals(
                    Hex.toHexString(mac(names[i], new HsmSecretKeySpec(0, bytes, "MAC"), WHAT))));
        }
    }

    @Test
    public void rejectsAnUnknownAlgorithmAndLongInput() {
        try {
            // The name is unknown to HsmMac, so the constructor throws InvalidParameterException
            // before any data is fed.
            new HsmMac("HmacSHA3-256", new HsmSecretKeySpec(0, JEFE, "HMAC"));
            fail("no such MAC");
        } catch (InvalidParameterException expected) {
        }
        try {
            // 8001 bytes of input must raise DataLengthException from the update or doFinal inside
            // mac.
            mac("HmacSHA-256", new HsmSecretKeySpec(0, JEFE, "HMAC"), new byte[8001]);
            fail("8001 bytes");
        } catch (DataLengthException expected) {
        }
    }
}
