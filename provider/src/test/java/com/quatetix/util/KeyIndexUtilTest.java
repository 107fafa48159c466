/*
 * Checks how KeyIndexUtil packs a key index and a key type into one extended index and unpacks it
 * again. Also checks that extended indexes, key indexes and key types outside the accepted ranges
 * raise CryptoException.
 */
package com.quatetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quatetix.crypto.CryptoException;

import org.junit.Test;

public class KeyIndexUtilTest {

    private static KeyIndexUtil.KeyIndexStruct key(int keyIndex, int keyType) {
        KeyIndexUtil.KeyIndexStruct struct = new KeyIndexUtil.KeyIndexStruct();
        struct.keyIndex = keyIndex;
        struct.keyType = keyType;
        return struct;
    }

    @Test
    public void packsAndParsesSignAndEncryptionKeys() throws Exception {
        // The expected values fit exIndex = 2 × keyIndex − 2 + keyType: (3, 1) gives 5, (3, 2)
        // gives 6, and 20000000 unpacks to key 10000000 of type 2.
        assertEquals(5, KeyIndexUtil.parse2ExIndex(key(3, 1)));
        assertEquals(6, KeyIndexUtil.parse2ExIndex(key(3, 2)));
        KeyIndexUtil.KeyIndexStruct enc = KeyIndexUtil.parse2KeyIndex(20000000);
        assertEquals(10000000, enc.keyIndex);
        assertEquals(2, enc.keyType);
        assertEquals(20000000, KeyIndexUtil.parse2ExIndex(enc));
    }

    @Test
    public void rejectsIndexesOutOfRange() {
        // 0 and 20000001 lie just outside the range 1 to 20000000, whose top value the first test
        // accepts.
        for (int exIndex : new int[] { 0, 20000001 }) {
            try {
                KeyIndexUtil.parse2KeyIndex(exIndex);
                fail("accepted " + exIndex);
            } catch (CryptoException expected) {
            }
        }
        for (KeyIndexUtil.KeyIndexStruct struct : new KeyIndexUtil.KeyIndexStruct[] { key(0, 1), key(10000001, 1),
                key(1, 0) }) {
            try {
                KeyIndexUtil.parse2ExIndex(struct);
                fail("accepted " + struct.keyIndex + "/" + struct.keyType);
            } catch (CryptoException expected) {
            }
        }
    }
}
