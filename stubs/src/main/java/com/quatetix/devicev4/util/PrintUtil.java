/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.util;

import org.bouncycastle.util.encoders.Hex;

/**
 * Hex dumps for log messages.
 */
public class PrintUtil {
    /**
     * Lower-case hex, 32 bytes to a line.
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 32) {
            sb.append(Hex.toHexString(data, i, Math.min(32, data.length - i))).append('\n');
        }
        return sb.toString();
    }
}
