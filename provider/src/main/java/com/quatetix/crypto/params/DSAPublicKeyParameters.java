/*
 * Holds a DSA public value y with its domain parameters and the inherited key-location fields.
 * Each constructor passes false as the private flag to the DSAKeyParameters constructor that takes
 * the same arguments, so each form here pairs with a private-key form that takes the same extra
 * arguments.
 */
package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * Every constructor marks the key public. y is stored as given and may be null.
 */
public class DSAPublicKeyParameters
        extends DSAKeyParameters {
    private BigInteger y;

    /**
     * bits is read from params.getP(), so a null params throws NullPointerException; hsmIP stays
     * null and the index and type stay 0.
     */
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

    public DSAPublicKeyParameters(String hsmIP, BigInteger y, DSAParameters params) {
        super(hsmIP, false, params);
        this.y = y;
    }

    /**
     * The key type is set to 0 and bits follow p's bit length.
     */
    public DSAPublicKeyParameters(String hsmIP, int keyIndex, BigInteger y, DSAParameters params) {
        super(hsmIP, keyIndex, false, params);
        this.y = y;
    }

    /**
     * Only this form sets hsmIP, index, type and bits all from arguments; params is stored but not
     * read.
     */
    public DSAPublicKeyParameters(String hsmIP, int keyIndex, int optype, int bits, BigInteger y, DSAParameters params) {
        super(hsmIP, keyIndex, optype, bits, false, params);
        this.y = y;
    }

    /**
     * Returns the public value y exactly as it was supplied.
     */
    public BigInteger getY() {
        return y;
    }
}
