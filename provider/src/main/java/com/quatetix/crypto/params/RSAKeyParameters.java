/*
 * Holds an RSA modulus and exponent together with the shared key metadata, plus an optional label.
 * Each constructor stores modulus and exponent without validation, and the forms differ only in
 * which metadata they fill.
 */
package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * 公钥的modulus和私钥的exponent以及其它私钥信息
 * exponent is the public or the private exponent, depending on isPrivate. The modulus is stored
 * unchecked.
 */
public class RSAKeyParameters
        extends AsymmetricKeyParameter {
    /**
     * Stored by reference, and may be null if the caller passes null.
     */
    private BigInteger modulus;
    private BigInteger exponent;
    /**
     * Set only by the constructors taking a label; every other constructor leaves it null.
     */
    private String keyLabel;

    /**
     * 公钥/私钥构造方法（含密钥长度）
     */
    public RSAKeyParameters(
            int length,
            boolean isPrivate,
            BigInteger modulus,
            BigInteger exponent) {
        // length becomes bits, while keyIndex and keyType stay 0 and hsmIP stays null.
        super(isPrivate, length);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public RSAKeyParameters(String hsmIP, int length, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        // Like the form above, but also records the HSM address.
        super(hsmIP, isPrivate, length);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    /**
     * 公钥/私钥构造方法
     * Without a length, bits stays 0.
     */
    public RSAKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(isPrivate);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public RSAKeyParameters(String hsmIP, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        // Sets the HSM address but no length, so bits, keyIndex and keyType stay 0.
        super(hsmIP, isPrivate);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    /**
     * SDF公钥/私钥构造方法
     */
    public RSAKeyParameters(int keyIndex, int keyType, int bits, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        // Assigning exponent before modulus has no effect on the result, because the two fields
        // are independent.
        super(isPrivate, keyIndex, keyType, bits);
        this.exponent = exponent;
        this.modulus = modulus;
    }

    /**
     * SDF公钥/私钥构造方法（含密钥标签）
     */
    public RSAKeyParameters(int keyIndex, String keyLabel,int keyType, int bits, boolean isPrivate, BigInteger modulus,
            BigInteger exponent) {
        super(isPrivate, keyIndex, keyType, bits);
        this.keyLabel = keyLabel;
        this.exponent = exponent;
        this.modulus = modulus;
    }

    public RSAKeyParameters(String ip, int keyIndex, int optype, int length, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        // ip is passed on as hsmIP, and optype becomes keyType. keyLabel stays null.
        super(ip, isPrivate, keyIndex, optype, length);
        this.exponent = exponent;
        this.modulus = modulus;
    }

    public RSAKeyParameters(String ip, int keyIndex, String keyLabel, int optype, int length, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(ip, isPrivate, keyIndex, optype, length);
        // This is the only form that sets both an HSM address and a label.
        this.keyLabel = keyLabel;
        this.exponent = exponent;
        this.modulus = modulus;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getExponent() {
        return exponent;
    }

    /**
     * These overrides return the same inherited fields as the base getters, so the results match.
     */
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

    /**
     * Returns null unless a label-taking constructor was used.
     */
    public String getKeyLabel() {
        return keyLabel;
    }
}
