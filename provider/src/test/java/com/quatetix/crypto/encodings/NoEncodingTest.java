/*
 * Uses NoEncoding over RSAEngine for raw RSA without padding: one block the size of the 1024-bit
 * modulus is encrypted with the public key and decrypted with the private key back to the same
 * bytes.
 */
package com.quatetix.crypto.encodings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.engines.RSAEngine;
import com.quatetix.crypto.generators.RSAKeyPairGenerator;
import com.quatetix.crypto.params.RSAKeyGenerationParameters;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.Test;

public class NoEncodingTest {

    @Test
    public void rawRsaRoundTripOfOneModulusLengthBlock() throws Exception {
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        // A 1024-bit modulus gives 128-byte input and output blocks.
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), 1024, 12));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();

        NoEncoding cipher = new NoEncoding(new RSAEngine());
        cipher.init(true, pair.getPublic());
        assertEquals(128, cipher.getInputBlockSize());
        byte[] block = new byte[128];
        // The first two bytes stay zero, so the value is below 2^1008 and thus below the modulus,
        // which has its top bit set.
        Arrays.fill(block, 2, 128, (byte) 0x5a);
        byte[] encrypted = cipher.processBlock(block, 0, block.length);
        assertEquals(128, encrypted.length);
        // Differing output shows the RSA operation really ran.
        assertFalse(Arrays.equals(block, encrypted));
        try {
            // Offset 1 and length 127 make a block one byte short of the modulus length.
            cipher.processBlock(block, 1, 127);
            throw new AssertionError("a short block was encrypted");
        } catch (IllegalArgumentException expected) {
            // the block must be exactly the modulus length
        }

        cipher.init(false, pair.getPrivate());
        assertEquals(128, cipher.getOutputBlockSize());
        // The leading zero bytes come back.
        assertArrayEquals(block, cipher.processBlock(encrypted, 0, encrypted.length));
    }
}
