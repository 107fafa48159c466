/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.util;

/**
 * Address checks for the hsmIP arguments.
 */
public class IpUtil {
    /**
     * True for a dotted IPv4 address: four decimal parts, each 0 to 255.
     */
    public static boolean ipCheck(String ip) {
        String part = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
        return ip != null && ip.matches("(" + part + "\\.){3}" + part);
    }
}
