/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

/**
 * A DSA private key of more than 2048 bits.
 */
public class DSArefPrivateKeyEx extends DSArefPrivateKeyLite {
    public DSArefPrivateKeyEx(int bits, byte[] p, byte[] q, byte[] g, byte[] y, byte[] x) {
        super(bits, p, q, g, y, x);
    }
}
