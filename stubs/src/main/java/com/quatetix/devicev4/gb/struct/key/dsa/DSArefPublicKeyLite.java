/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;

/**
 * A DSA public key of up to 2048 bits.
 */
public class DSArefPublicKeyLite implements IDSArefPublicKey {
    private final int bits;
    private final byte[] p;
    private final byte[] q;
    private final byte[] g;
    private final byte[] y;

    public DSArefPublicKeyLite(int bits, byte[] p, byte[] q, byte[] g, byte[] y) {
        this.bits = bits;
        this.p = p;
        this.q = q;
        this.g = g;
        this.y = y;
    }

    public int getBits() {
        return bits;
    }

    public byte[] getP() {
        return p;
    }

    public byte[] getQ() {
        return q;
    }

    public byte[] getG() {
        return g;
    }

    public byte[] getPubkey() {
        return y;
    }
}
