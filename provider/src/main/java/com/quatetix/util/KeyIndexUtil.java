package com.quatetix.util;

import com.quatetix.crypto.CryptoException;

/**
 * Packs a device key index and key type into one index and back. Each key index holds a sign key
 * and an encryption key: packed index 2n-1 is the sign key of index n, 2n its encryption key. So
 * packed indexes 1 to 20000000 cover key indexes 1 to 10000000.
 */
public class KeyIndexUtil {
    private static final int MAX_KEY_INDEX = 10000000;
    private static final int KEY_TYPE_SIGN = 1;
    private static final int KEY_TYPE_ENC = 2;

    public static class KeyIndexStruct {
        public int keyIndex;
        public int keyType;
    }

    /**
     * Splits a packed index, e.g. 3 into key index 2, type sign, and 4 into key index 2, type
     * encryption.
     */
    public static KeyIndexStruct parse2KeyIndex(int exIndex) throws CryptoException {
        if (exIndex < 1 || exIndex > 2 * MAX_KEY_INDEX) {
            throw new CryptoException("The packed key index should be 1 - " + 2 * MAX_KEY_INDEX + ": " + exIndex);
        }
        KeyIndexStruct struct = new KeyIndexStruct();
        struct.keyIndex = (exIndex + 1) / 2;
        struct.keyType = exIndex % 2 == 1 ? KEY_TYPE_SIGN : KEY_TYPE_ENC;
        return struct;
    }

    /**
     * The packed index of a key index and a sign or encryption type.
     */
    public static int parse2ExIndex(KeyIndexStruct struct) throws CryptoException {
        if (struct.keyIndex < 1 || struct.keyIndex > MAX_KEY_INDEX) {
            throw new CryptoException("The key index should be 1 - " + MAX_KEY_INDEX + ": " + struct.keyIndex);
        }
        if (struct.keyType != KEY_TYPE_SIGN && struct.keyType != KEY_TYPE_ENC) {
            throw new CryptoException("The key type should be 1 or 2: " + struct.keyType);
        }
        return 2 * struct.keyIndex - (struct.keyType == KEY_TYPE_SIGN ? 1 : 0);
    }
}
