package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * exponent is the public or the private exponent, depending on isPrivate. The modulus is stored
 * unchecked.
 */
public class RSAKeyParameters
        extends AsymmetricKeyParameter {
    private BigInteger modulus;
    private BigInteger exponent;
    private String keyLabel;

    public RSAKeyParameters(
            int length,
            boolean isPrivate,
            BigInteger modulus,
            BigInteger exponent) {
        // length becomes the base class bits value.
        super(isPrivate, length);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public RSAKeyParameters(String keyType, int length, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(keyType, isPrivate, length);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    /**
     * Without a length, bits stays 0.
     */
    public RSAKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(isPrivate);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public RSAKeyParameters(String keyType, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(keyType, isPrivate);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    /**
     * ip is stored as the HSM IP. optype becomes keyType.
     */
    public RSAKeyParameters(String ip, int keyIndex, int optype, int length, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(ip, isPrivate, keyIndex, optype, length);
        this.exponent = exponent;
        this.modulus = modulus;
    }

    /**
     * keyLabel is set only here. Every other constructor leaves getKeyLabel returning null.
     */
    public RSAKeyParameters(String ip, int keyIndex, String keyLabel, int optype, int length, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(ip, isPrivate, keyIndex, optype, length);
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

    public String getKeyLabel() {
        return keyLabel;
    }
}
