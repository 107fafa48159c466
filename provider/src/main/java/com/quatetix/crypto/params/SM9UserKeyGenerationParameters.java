package com.quatetix.crypto.params;

/**
 * What SM9HsmUserKeyPairGenerator makes: keyIndex above 0 wraps that device user key, 0 derives
 * the key of userId and hid from the master private key.
 */
public class SM9UserKeyGenerationParameters extends SM9MasterKeyGenerationParameters {
    private SM9MasterPrivateKeyParameters masterPrivateKey;
    private byte hid;
    private byte[] userId;

    public SM9UserKeyGenerationParameters(String hsmIP, int keyIndex, int keyType, int keyBits,
            SM9MasterPrivateKeyParameters masterPrivateKey, byte hid, byte[] userId) {
        super(keyIndex, keyType, keyBits, hsmIP);
        this.masterPrivateKey = masterPrivateKey;
        this.hid = hid;
        this.userId = userId;
    }

    public SM9MasterPrivateKeyParameters getMasterPrivateKey() {
        return masterPrivateKey;
    }

    public byte getHid() {
        return hid;
    }

    public byte[] getUserId() {
        return userId;
    }
}
