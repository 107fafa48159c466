/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.ed;

import org.bouncycastle.util.encoders.Hex;

/**
 * An EdDSA public key. The device field is 80 bytes with the 32-byte key at offset 48; a caller
 * may also pass the bare 32-byte key. The key is always the last 32 bytes of A.
 */
public class EdDSArefPublicKey {
    private final int bits;
    private final int curveType;
    private final byte[] a;

    public EdDSArefPublicKey(int bits, int curveType, byte[] a) {
        this.bits = bits;
        this.curveType = curveType;
        this.a = a;
    }

    public int getBits() {
        return bits;
    }

    public int getCurvetype() {
        return curveType;
    }

    public byte[] getA() {
        return a;
    }

    public String toString() {
        return "EdDSArefPublicKey[bits=" + bits + ", A=" + Hex.toHexString(a) + "]";
    }
}
