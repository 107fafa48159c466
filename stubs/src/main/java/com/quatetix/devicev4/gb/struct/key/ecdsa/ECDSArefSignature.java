/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

/**
 * An ECDSA signature: r and s, unsigned big-endian.
 */
public class ECDSArefSignature {
    private final byte[] r;
    private final byte[] s;

    public ECDSArefSignature(byte[] r, byte[] s) {
        this.r = r;
        this.s = s;
    }

    public byte[] getR() {
        return r;
    }

    public byte[] getS() {
        return s;
    }
}
