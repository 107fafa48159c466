/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

/**
 * A DSA public key of more than 2048 bits.
 */
public class DSArefPublicKeyEx extends DSArefPublicKeyLite {
    public DSArefPublicKeyEx(int bits, byte[] p, byte[] q, byte[] g, byte[] y) {
        super(bits, p, q, g, y);
    }
}
