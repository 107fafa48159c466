/*
 * Encrypts a slice of one buffer with SM2EncryptionEncoding and decrypts it from a slice of
 * another, once with QUATETIX.SSL set to HSM and once to TRUE, clearing the property after each
 * pass.
 */
package com.quatetix.crypto.encodings;

import static org.junit.Assert.assertArrayEquals;

import com.quatetix.crypto.engines.SM2Soft;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.util.Arrays;

import java.math.BigInteger;

import org.junit.Test;

public class SM2EncryptionEncodingTest {
    /**
     * Only the given part of the input is encrypted, on the HSM as in software.
     */
    @Test
    public void encryptsTheGivenRangeOnly() throws Exception {
        // The generated bytes are read as d, x and y, 32 bytes each at offsets 0, 32 and 64.
        byte[] pair = new SM2Soft().generateKeyPair();
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(pair, 32, 64));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(pair, 64, 96));
        SM2PrivateKeyParameters priv = new SM2PrivateKeyParameters(256, x, y, new BigInteger(1, Arrays.copyOfRange(pair, 0, 32)));
        byte[] in = "xxhello worldyy".getBytes("UTF-8");
        for (String ssl : new String[] { "HSM", "TRUE" }) {
            System.setProperty("QUATETIX.SSL", ssl);
            try {
                SM2EncryptionEncoding encoding = new SM2EncryptionEncoding();
                encoding.init(true, new SM2KeyParameters(256, false, x, y));
                // Offset 2 and length 11 pick hello world out of xxhello worldyy; three leading
                // zero bytes are prepended so decryption must honour its own offset too.
                byte[] ct = Arrays.concatenate(new byte[3], encoding.processBlock(in, 2, 11));
                encoding.init(false, priv);
                // The pass name is the failure message.
                assertArrayEquals(ssl, Arrays.copyOfRange(in, 2, 13), encoding.processBlock(ct, 3, ct.length - 3));
            } finally {
                System.clearProperty("QUATETIX.SSL");
            }
        }
    }
}
