package com.quatetix.crypto.params;

import com.quatetix.crypto.CipherParameters;

/**
 * Base for all asymmetric key parameters here. Fields not set by the chosen constructor stay at 0
 * or null, so getKeyIndex, getKeyType, getBits and getHsmIP can return those defaults.
 */
public class AsymmetricKeyParameter implements CipherParameters, SwKeyParams {
    private boolean privateKey;
    private int keyIndex;
    private int keyType;
    private int bits;
    private String hsmIP;

    public AsymmetricKeyParameter(boolean privateKey) {
        this.privateKey = privateKey;
    }

    public AsymmetricKeyParameter(boolean privateKey, int bits) {
        this(privateKey);
        this.bits = bits;
    }

    /**
     * The String argument is stored as hsmIP and returned by getHsmIP.
     */
    public AsymmetricKeyParameter(String keyType, boolean privateKey) {
        this(privateKey);
        this.hsmIP = keyType;
    }

    public AsymmetricKeyParameter(String keyType, boolean privateKey, int bits) {
        this(privateKey, bits);
        this.hsmIP = keyType;
    }

    /**
     * optype is stored as keyType and returned by getKeyType.
     */
    public AsymmetricKeyParameter(String keyType, boolean privateKey,int keyIndex, int optype, int bits) {
        this(keyType, privateKey, bits);
        this.keyIndex = keyIndex;
        this.keyType = optype;
    }

    public boolean isPrivate() {
        return privateKey;
    }

    @Override
    public int getKeyIndex() {
        return keyIndex;
    }

    @Override
    public int getKeyType() {
        return keyType;
    }

    @Override
    public int getBits() {
        return bits;
    }

    @Override
    public String getHsmIP() {
        return hsmIP;
    }

}
