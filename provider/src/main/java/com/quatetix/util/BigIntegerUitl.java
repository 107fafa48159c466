package com.quatetix.util;

import java.math.BigInteger;

/**
 * Unsigned big-endian conversions between device byte arrays and BigInteger.
 */
public class BigIntegerUitl {
    /**
     * Reads bytes as an unsigned value, so a set top bit never gives a negative number.
     */
    public static BigInteger toPositiveInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }

    /**
     * Exactly 32 bytes, left-padded with zeros and without a sign byte.
     */
    public static byte[] asUnsigned32ByteArray(BigInteger value) {
        return asUnsignedNByteArray(value, 32);
    }

    /**
     * Exactly length bytes, left-padded with zeros; a value that needs more throws
     * IllegalArgumentException.
     */
    public static byte[] asUnsignedNByteArray(BigInteger value, int length) {
        return BigIntegers.asUnsignedByteArray(length, value);
    }
}
