package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * Every constructor marks the key private. x is stored as given and may be null.
 */
public class DSAPrivateKeyParameters
        extends DSAKeyParameters {
    private BigInteger x;

    public DSAPrivateKeyParameters(
            BigInteger x,
            DSAParameters params) {
        super(true, params);
        this.x = x;
    }

    public DSAPrivateKeyParameters(int keyIndex, int keyType, int bits, BigInteger x, DSAParameters params) {
        super(keyIndex, keyType, bits, true, params);
        this.x = x;
    }

    public DSAPrivateKeyParameters(int bits, BigInteger x, DSAParameters params) {
        super(bits, true, params);
        this.x = x;
    }

    public DSAPrivateKeyParameters(String keyType, BigInteger x, DSAParameters params) {
        super(keyType, true, params);
        this.x = x;
    }

    public DSAPrivateKeyParameters(String keyType, int keyIndex, BigInteger x, DSAParameters params) {
        super(keyType, keyIndex, true, params);
        this.x = x;
    }

    public DSAPrivateKeyParameters(String key, int keyIndex, int optype, int bits, BigInteger x, DSAParameters params) {
        super(key, keyIndex, optype, bits, true, params);
        this.x = x;
    }

    /**
     * Returns the private value x exactly as it was supplied.
     */
    public BigInteger getX() {
        return x;
    }
}
