/*
 * Holds a DSA private value x with its domain parameters and the HSM location, index, type and
 * bit-length fields inherited from DSAKeyParameters. Each constructor calls the DSAKeyParameters
 * constructor that takes the same extra arguments, passes true as the private flag, and then
 * stores x.
 */
package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * Every constructor marks the key private. x is stored as given and may be null.
 */
public class DSAPrivateKeyParameters
        extends DSAKeyParameters {
    private BigInteger x;

    /**
     * Bits come from p's bit length, so params must not be null; keyIndex and keyType stay 0 and
     * hsmIP stays null.
     */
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

    /**
     * bits is stored as given, and params is never read, so nothing checks bits against p.
     */
    public DSAPrivateKeyParameters(int bits, BigInteger x, DSAParameters params) {
        super(bits, true, params);
        this.x = x;
    }

    public DSAPrivateKeyParameters(String hsmIP, BigInteger x, DSAParameters params) {
        super(hsmIP, true, params);
        this.x = x;
    }

    /**
     * keyType is fixed at 0, and bits come from p's bit length, for example 2048 for a 2048-bit p.
     */
    public DSAPrivateKeyParameters(String hsmIP, int keyIndex, BigInteger x, DSAParameters params) {
        super(hsmIP, keyIndex, true, params);
        this.x = x;
    }

    public DSAPrivateKeyParameters(String hsmIP, int keyIndex, int optype, int bits, BigInteger x, DSAParameters params) {
        super(hsmIP, keyIndex, optype, bits, true, params);
        this.x = x;
    }

    /**
     * Returns the private value x exactly as it was supplied.
     */
    public BigInteger getX() {
        return x;
    }
}
