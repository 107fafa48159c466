package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * An affine point of the SM2 curve, such as the base point G.
 */
public class SM2Point {
    private BigInteger x;
    private BigInteger y;

    public SM2Point(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }
}
