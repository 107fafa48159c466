package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * RSA private key with its CRT values. The index forms name a key the HSM holds: there the private
 * exponent and the CRT values are only placeholders, and keyIndex and keyType identify the key.
 */
public class RSAPrivateCrtKeyParameters extends RSAKeyParameters {
    private BigInteger e;
    private BigInteger p;
    private BigInteger q;
    private BigInteger dP;
    private BigInteger dQ;
    private BigInteger qInv;

    public RSAPrivateCrtKeyParameters(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
            BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(true, modulus, privateExponent);
        setCrt(publicExponent, p, q, dP, dQ, qInv);
    }

    public RSAPrivateCrtKeyParameters(int keyIndex, int keyType, int bits, BigInteger modulus,
            BigInteger publicExponent, BigInteger privateExponent, BigInteger p, BigInteger q, BigInteger dP,
            BigInteger dQ, BigInteger qInv) {
        super(keyIndex, keyType, bits, true, modulus, privateExponent);
        setCrt(publicExponent, p, q, dP, dQ, qInv);
    }

    public RSAPrivateCrtKeyParameters(String hsmIP, int keyIndex, int keyType, int bits, BigInteger modulus,
            BigInteger publicExponent, BigInteger privateExponent, BigInteger p, BigInteger q, BigInteger dP,
            BigInteger dQ, BigInteger qInv) {
        super(hsmIP, keyIndex, keyType, bits, true, modulus, privateExponent);
        setCrt(publicExponent, p, q, dP, dQ, qInv);
    }

    /**
     * A key pair the HSM made and handed out whole, on the HSM at hsmIP (null: the default one).
     */
    public RSAPrivateCrtKeyParameters(String hsmIP, int bits, BigInteger modulus, BigInteger publicExponent,
            BigInteger privateExponent, BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(hsmIP, bits, true, modulus, privateExponent);
        setCrt(publicExponent, p, q, dP, dQ, qInv);
    }

    private void setCrt(BigInteger e, BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        this.e = e;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public BigInteger getPublicExponent() {
        return e;
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getQ() {
        return q;
    }

    public BigInteger getDP() {
        return dP;
    }

    public BigInteger getDQ() {
        return dQ;
    }

    public BigInteger getQInv() {
        return qInv;
    }
}
