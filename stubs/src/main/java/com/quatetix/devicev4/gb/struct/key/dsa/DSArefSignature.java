/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

import org.bouncycastle.util.encoders.Hex;

/**
 * A DSA signature: r and s, unsigned big-endian.
 */
public class DSArefSignature {
    private final byte[] r;
    private final byte[] s;

    public DSArefSignature(byte[] r, byte[] s) {
        this.r = r;
        this.s = s;
    }

    public byte[] getR() {
        return r;
    }

    public byte[] getS() {
        return s;
    }

    public String toString() {
        return "DSArefSignature[r=" + Hex.toHexString(r) + ", s=" + Hex.toHexString(s) + "]";
    }
}
