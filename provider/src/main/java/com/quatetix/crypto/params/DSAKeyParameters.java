/*
 * Attaches DSA domain parameters to the base key metadata. Some constructors take the bit length
 * from the bit length of p, and the others take an explicit bits value.
 */
package com.quatetix.crypto.params;

public class DSAKeyParameters extends AsymmetricKeyParameter {
    private DSAParameters params;

    public DSAKeyParameters(
            boolean isPrivate,
            DSAParameters params) {
        // Reads p from params, so a null params throws here. For example, a 2048-bit p sets bits
        // to 2048.
        super(isPrivate, params.getP().bitLength());
        this.params = params;
    }

    public DSAKeyParameters(int keyIndex, int keyType, int bits, boolean isPrivate, DSAParameters params) {
        // These forms store params without touching it, so null is accepted.
        super(isPrivate, keyIndex, keyType, bits);
        this.params = params;
    }

    public DSAKeyParameters(int bits, boolean isPrivate, DSAParameters params) {
        super(isPrivate, bits);
        this.params = params;
    }

    public DSAKeyParameters(String hsmIP, boolean isPrivate, DSAParameters params) {
        super(hsmIP, isPrivate, params.getP().bitLength());
        this.params = params;
    }

    public DSAKeyParameters(String hsmIP, int keyIndex, boolean isPrivate, DSAParameters params) {
        // keyType is fixed at 0 in this form, and bits again comes from p.
        super(hsmIP, isPrivate, keyIndex, 0, params.getP().bitLength());
        this.params = params;
    }

    public DSAKeyParameters(String hsmIP, int keyIndex, int optype, int bits, boolean isPrivate, DSAParameters params) {
        super(hsmIP, isPrivate, keyIndex, optype, bits);
        this.params = params;
    }

    public DSAParameters getParameters() {
        return params;
    }
}
