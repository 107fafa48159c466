/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

import org.bouncycastle.util.encoders.Hex;

/**
 * An SM2 signature: r and s, 32 bytes each.
 */
public class SM2refSignature {
    private final byte[] r;
    private final byte[] s;

    public SM2refSignature(byte[] r, byte[] s) {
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
        return "SM2refSignature[r=" + Hex.toHexString(r) + ", s=" + Hex.toHexString(s) + "]";
    }
}
