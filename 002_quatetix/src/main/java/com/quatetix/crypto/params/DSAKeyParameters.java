package com.quatetix.crypto.params;

public class DSAKeyParameters extends AsymmetricKeyParameter {
    private DSAParameters params;

    /**
     * Bits are taken from p's bit length, so params must not be null here.
     */
    public DSAKeyParameters(
            boolean isPrivate,
            DSAParameters params) {
        super(isPrivate, params.getP().bitLength());
        this.params = params;
    }

    public DSAKeyParameters(int keyIndex, boolean isPrivate, DSAParameters params) {
        super(isPrivate, keyIndex);
        this.params = params;
    }

    /**
     * keyType ends up as the HSM IP in the base class.
     */
    public DSAKeyParameters(String keyType, boolean isPrivate, DSAParameters params) {
        super(keyType, isPrivate, params.getP().bitLength());
        this.params = params;
    }

    public DSAKeyParameters(String keyType, int keyIndex, boolean isPrivate, DSAParameters params) {
        super(keyType, isPrivate, keyIndex);
        this.params = params;
    }

    public DSAKeyParameters(String key, int keyIndex, int optype, int bits, boolean isPrivate, DSAParameters params) {
        super(key, isPrivate, keyIndex, optype, bits);
        this.params = params;
    }

    /**
     * Returns the shared domain parameters as stored; they are not copied.
     */
    public DSAParameters getParameters() {
        return params;
    }
}
