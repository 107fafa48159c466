/*
 * An SM2 private key that keeps the public coordinates x and y together with the scalar d. Each
 * constructor forwards true as the private flag to SM2KeyParameters and then stores d unchecked.
 */
package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * 公钥的x、y坐标和私钥的d
 * Carries the public coordinates together with the private scalar d. isPrivate is always true.
 */
public class SM2PrivateKeyParameters extends SM2KeyParameters {
    private BigInteger d;

    /**
     * 公钥/私钥的d构造方法
     */
    public SM2PrivateKeyParameters(int keyIndex, int keyType, int bits, BigInteger x, BigInteger y, BigInteger d) {
        // keyIndex, keyType and bits pass through unchanged, and hsmIP stays null.
        super(keyIndex, keyType, bits, true, x, y);
        this.d = d;
    }

    /**
     * 公钥/私钥的d构造方法
     */
    public SM2PrivateKeyParameters(int bits,
                                   BigInteger x,
                                   BigInteger y,
                                   BigInteger d) {
        // keyIndex and keyType stay 0 in this form.
        super(bits, true, x, y);
        this.d = d;
    }

    public SM2PrivateKeyParameters(String hsmIP, int bits,
                                   BigInteger x,
                                   BigInteger y,
                                   BigInteger d) {
        // Records the HSM address, but keyIndex and keyType stay 0.
        super(hsmIP, bits, true, x, y);
        this.d = d;
    }

    public SM2PrivateKeyParameters(String hsmIP, int keyIndex, int optype, int bits,
                                   BigInteger x,
                                   BigInteger y,
                                   BigInteger d) {
        // optype becomes keyType in the base class.
        super(hsmIP, keyIndex,optype, bits, true, x, y);
        this.d = d;
    }

    /**
     * May be null if the caller passed null. It is returned by reference.
     */
    public BigInteger getD() {
        return d;
    }
}
