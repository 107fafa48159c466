package com.quatetix.util;

/**
 * Byte conversions.
 */
public class ByteUtil {
    /**
     * The four big-endian bytes of value, e.g. 258 gives 00 00 01 02.
     */
    public static byte[] int2bytes(int value) {
        return Pack.intToBigEndian(value);
    }
}
