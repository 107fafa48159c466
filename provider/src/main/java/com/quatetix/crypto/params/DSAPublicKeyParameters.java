package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * Every constructor marks the key public. y is stored as given and may be null.
 */
public class DSAPublicKeyParameters
        extends DSAKeyParameters {
    private BigInteger y;

    public DSAPublicKeyParameters(
            BigInteger y,
            DSAParameters params) {
        super(false, params);
        this.y = y;
    }

    public DSAPublicKeyParameters(int keyIndex, int keyType, int bits, BigInteger y, DSAParameters params) {
        super(keyIndex, keyType, bits, false, params);
        this.y = y;
    }

    public DSAPublicKeyParameters(int bits, BigInteger y, DSAParameters params) {
        super(bits, false, params);
        this.y = y;
    }

    public DSAPublicKeyParameters(String keyType, BigInteger y, DSAParameters params) {
        super(keyType, false, params);
        this.y = y;
    }

    public DSAPublicKeyParameters(String keyType, int keyIndex, BigInteger y, DSAParameters params) {
        super(keyType, keyIndex, false, params);
        this.y = y;
    }

    public DSAPublicKeyParameters(String key, int keyIndex, int optype, int bits, BigInteger y, DSAParameters params) {
        super(key, keyIndex, optype, bits, false, params);
        this.y = y;
    }

    /**
     * Returns the public value y exactly as it was supplied.
     */
    public BigInteger getY() {
        return y;
    }
}
