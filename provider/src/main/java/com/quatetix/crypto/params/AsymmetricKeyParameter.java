package com.quatetix.crypto.params;

import com.quatetix.crypto.CipherParameters;

/**
 * 非对称密钥信息
 * Base for all asymmetric key parameters here. Fields not set by the chosen constructor stay at 0
 * or null, so getKeyIndex, getKeyType, getBits and getHsmIP can return those defaults.
 */
public class AsymmetricKeyParameter implements CipherParameters, SwKeyParams {
    /**
     * keyIndex, keyType and bits stay 0 unless a constructor sets them; only the four-argument
     * constructor sets the index and type.
     */
    int keyIndex;
    int keyType;
    int bits;
    private boolean privateKey;
    private String hsmIP;

    /**
     * 密钥信息
     *
     * @param privateKey
     *            true为私钥，false为公钥
     */
    public AsymmetricKeyParameter(boolean privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * 密钥信息（含密钥长度）
     */
    public AsymmetricKeyParameter(boolean privateKey, int bits) {
        this(privateKey);
        this.bits = bits;
    }

    /**
     * SDF需要的密钥信息
     */
    public AsymmetricKeyParameter(boolean privateKey, int keyIndex, int keyType, int bits) {
        this.privateKey = privateKey;
        this.keyIndex = keyIndex;
        this.keyType = keyType;
        this.bits = bits;
    }

    /**
     * The String argument is stored as hsmIP and returned by getHsmIP.
     */
    public AsymmetricKeyParameter(String hsmIP, boolean privateKey) {
        this(privateKey);
        this.hsmIP = hsmIP;
    }

    public AsymmetricKeyParameter(String hsmIP, boolean privateKey, int bits) {
        this(privateKey, bits);
        this.hsmIP = hsmIP;
    }

    /**
     * optype is stored as keyType and returned by getKeyType.
     */
    public AsymmetricKeyParameter(String hsmIP, boolean privateKey,int keyIndex, int optype, int bits) {
        this(hsmIP, privateKey, bits);
        this.keyIndex = keyIndex;
        this.keyType = optype;
    }

    /**
     * 判断密钥为私钥还是公钥
     *
     * @return 私钥返回true，公钥返回false
     */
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
