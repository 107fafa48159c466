package com.quatetix.crypto.params;

/**
 * What SM9HsmMasterKeyPairGenerator makes: keyIndex above 0 reads that device master key, 0 makes
 * a new one of keyBits; keyType 1 is a sign master key, 2 an encryption one.
 */
public class SM9MasterKeyGenerationParameters {
    private int keyIndex;
    private int keyType;
    private int keyBits;
    private String hsmIP;

    public SM9MasterKeyGenerationParameters(int keyIndex, int keyType, int keyBits, String hsmIP) {
        this.keyIndex = keyIndex;
        this.keyType = keyType;
        this.keyBits = keyBits;
        this.hsmIP = hsmIP;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getKeyBits() {
        return keyBits;
    }

    public String getHsmIP() {
        return hsmIP;
    }
}
