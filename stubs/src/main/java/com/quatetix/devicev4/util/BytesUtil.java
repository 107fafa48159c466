/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.util;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;

/**
 * Byte array helpers.
 */
public class BytesUtil {
    /**
     * The four big-endian bytes of value.
     */
    public static byte[] int2bytes(int value) {
        return Pack.intToBigEndian(value);
    }

    /**
     * len bytes of data from off.
     */
    public static byte[] subbytes(byte[] data, int off, int len) {
        return Arrays.copyOfRange(data, off, off + len);
    }
}
