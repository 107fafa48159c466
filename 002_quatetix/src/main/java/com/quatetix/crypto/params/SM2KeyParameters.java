package com.quatetix.crypto.params;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * x and y are the public point coordinates. Either may be null.
 */
public class SM2KeyParameters extends AsymmetricKeyParameter {
    private BigInteger x;
    private BigInteger y;

    public SM2KeyParameters(int bits,
                            boolean isPrivateKey, BigInteger x,
                            BigInteger y) {
        super(isPrivateKey, bits);
        this.x = x;
        this.y = y;
    }

    public SM2KeyParameters(String key, int bits,
                            boolean isPrivateKey, BigInteger x,
                            BigInteger y) {
        super(key, isPrivateKey, bits);
        this.x = x;
        this.y = y;
    }

    public SM2KeyParameters(String key, int keyIndex, int optype, int bits,
                            boolean isPrivateKey, BigInteger x,
                            BigInteger y) {
        super(key, isPrivateKey,keyIndex,optype, bits);
        this.x = x;
        this.y = y;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }

    /**
     * Returns a java.security.spec.ECPoint, or null unless both coordinates are present.
     */
    public ECPoint getW() {
        if (x != null && y != null) {
            return new ECPoint(x, y);
        }
        return null;
    }

}
