/*
 * Tests the "JR" ciphers, whose names end in JR. They take a JrSecretKeySpec that is either a
 * device slot or a working key enciphered under the slot 1 key, plus a JrAlgorithmParameterSpec
 * carrying an IV and an optional factor. run sends the first 7 bytes through update and the rest
 * through doFinal. The tests check ECB and CBC round trips, that the parameters change the output,
 * that an enciphered key ciphers like the plain working key, that each doFinal and init starts
 * afresh, padding of empty input, and refusal of other key, parameter, mode and padding kinds.
 */
package com.quatetix.jcajce.provider.symmetric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.util.encoders.Hex;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class JrBlockCipherTest {
    /**
     * The text is 25 bytes, not a multiple of 8 or 16, so padding has to fill a partial block.
     */
    private static final byte[] DATA = "twenty-five bytes of text".getBytes();
    private static final Provider provider = new SwxaProvider();

    private static byte[] run(String transformation, int mode, Key key, AlgorithmParameterSpec params, byte[] data)
            throws Exception {
        Cipher cipher = Cipher.getInstance(transformation, provider);
        cipher.init(mode, key, params);
        // Seven bytes are less than any block size here (8 or 16), so update yields no output and
        // the result can be dropped.
        cipher.update(data, 0, 7);
        return cipher.doFinal(data, 7, data.length - 7);
    }

    @Test
    public void ecbAndCbcRoundTripWithSlotAndEncipheredKeys() throws Exception {
        // JR name, block size, the device cipher that enciphers a key under the slot 1 key (cipherType)
        Object[][] ciphers = { { "AES", 16, 2 }, { "SM1", 16, 2 }, { "SM4", 16, 2 }, { "3DES", 8, 1 } };
        for (Object[] c : ciphers) {
            String alg = (String) c[0];
            int blockSize = (Integer) c[1];
            int cipherType = (Integer) c[2];
            // The decoded hex is already 16 bytes, so the copy keeps its length.
            byte[] workingKey = Arrays.copyOf(Hex.decode("0123456789abcdeffedcba9876543210"), 16);
            // The working key is enciphered with the device cipher named by cipherType, under the
            // slot 1 key.
            Cipher wrap = Cipher.getInstance(cipherType == 1 ? "DESede/ECB/NoPadding" : "SM4/ECB/NoPadding", provider);
            wrap.init(Cipher.ENCRYPT_MODE, new HsmSecretKeySpec(1, new byte[16], "SM4"));
            // The first key names slot 3 with the JR algorithm; the second carries the enciphered
            // working key as a ZEK, with the plain algorithm name.
            Key[] keys = { new JrSecretKeySpec(3, alg + "JR"),
                    new JrSecretKeySpec(JrSecretKeySpec.KEY_TYPE_ZEK, cipherType, wrap.doFinal(workingKey), alg) };
            for (Key key : keys) {
                for (String mode : new String[] { "ECB", "CBC" }) {
                    String transformation = alg + "JR/" + mode + "/PKCS5Padding";
                    // The IV matches the block size, and the factor is the bytes of "factor".
                    JrAlgorithmParameterSpec spec = new JrAlgorithmParameterSpec(new byte[blockSize], "factor".getBytes());
                    byte[] sealed = run(transformation, Cipher.ENCRYPT_MODE, key, spec, DATA);
                    // The output with this spec must differ from the output with no parameters.
                    // For ECB, which uses no IV, that difference can only come from the factor.
                    assertFalse(Arrays.equals(sealed, run(transformation, Cipher.ENCRYPT_MODE, key, null, DATA)));
                    // Decryption needs the same IV and factor.
                    assertArrayEquals(transformation, DATA, run(transformation, Cipher.DECRYPT_MODE, key, spec, sealed));
                }
            }
            // The enciphered key is the working key: without a factor it ciphers as the plain key does.
            String hsmName = alg.equals("3DES") ? "DESede" : alg;
            assertArrayEquals(alg, run(hsmName + "/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(workingKey, hsmName), new IvParameterSpec(new byte[blockSize]), DATA),
                    run(alg + "JR/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, keys[1],
                            new JrAlgorithmParameterSpec(new byte[blockSize], null), DATA));
        }
    }

    @Test
    public void eachDoFinalAndInitStartsAfresh() throws Exception {
        Key key = new JrSecretKeySpec(2, "SM4JR");
        Cipher cipher = Cipher.getInstance("SM4JR/CBC/NoPadding", provider);
        byte[] block = new byte[16];
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] first = cipher.doFinal(block);
        // A second doFinal without a new init repeats the first output, so the cipher returns to
        // its starting IV instead of chaining on.
        assertArrayEquals(first, cipher.doFinal(block));
        // Initialising with a factor and then again without one checks that the second init drops
        // the factor.
        cipher.init(Cipher.ENCRYPT_MODE, key, new JrAlgorithmParameterSpec(new byte[16], "factor".getBytes()));
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] second = cipher.doFinal(block);
        // CBC encryption without an IV takes a random one, which getIV reports; no stale factor
        assertFalse(Arrays.equals(first, second));
        Cipher decipher = Cipher.getInstance("SM4JR/CBC/NoPadding", provider);
        // The IV comes from getIV, with no factor, so decryption matches the encryption that had
        // no factor.
        decipher.init(Cipher.DECRYPT_MODE, key, new JrAlgorithmParameterSpec(cipher.getIV(), null));
        assertArrayEquals(block, decipher.doFinal(second));
    }

    @Test
    public void anEmptyMessageIsPaddedToOneBlock() throws Exception {
        Key key = new JrSecretKeySpec(2, "SM4JR");
        Cipher cipher = Cipher.getInstance("SM4JR/ECB/PKCS5Padding", provider);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] sealed = cipher.doFinal(new byte[0]);
        // Zero bytes are padded to one full 16-byte block.
        assertEquals(16, sealed.length);
        cipher.init(Cipher.DECRYPT_MODE, key);
        assertEquals(0, cipher.doFinal(sealed).length);
    }

    @Test
    public void keysParametersAndModesOfOtherKindsAreRefused() throws Exception {
        // The name has no mode or padding, so the provider's defaults apply.
        Cipher cipher = Cipher.getInstance("SM4JR", provider);
        // The refused cases are: a plain SecretKeySpec, a JR key for AESJR given to the SM4JR
        // cipher, an 8-byte IV for a 16-byte block, and an IvParameterSpec instead of a
        // JrAlgorithmParameterSpec.
        Object[][] refused = { { new SecretKeySpec(new byte[16], "SM4JR"), null },
                { new JrSecretKeySpec(1, "AESJR"), null },
                { new JrSecretKeySpec(1, "SM4JR"), new JrAlgorithmParameterSpec(new byte[8], null) },
                { new JrSecretKeySpec(1, "SM4JR"), new IvParameterSpec(new byte[16]) } };
        for (Object[] attempt : refused) {
            try {
                cipher.init(Cipher.ENCRYPT_MODE, (Key) attempt[0], (AlgorithmParameterSpec) attempt[1]);
                fail(attempt[0] + " " + attempt[1]);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException expected) {
            }
        }
        // CTR mode and ISO10126 padding must be refused already in getInstance.
        for (String transformation : new String[] { "SM4JR/CTR/NoPadding", "SM4JR/ECB/ISO10126Padding" }) {
            try {
                Cipher.getInstance(transformation, provider);
                fail(transformation);
            } catch (GeneralSecurityException expected) {
            }
        }
    }
}
