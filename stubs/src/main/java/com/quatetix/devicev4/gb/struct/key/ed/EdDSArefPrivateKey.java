/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.ed;

/**
 * An EdDSA private key. The device field is 80 bytes with the 32-byte seed at offset 48; a caller
 * may also pass the bare 32-byte seed. The seed is always the last 32 bytes of K.
 */
public class EdDSArefPrivateKey {
    private final int bits;
    private final int curveType;
    private final byte[] k;

    public EdDSArefPrivateKey(int bits, int curveType, byte[] k) {
        this.bits = bits;
        this.curveType = curveType;
        this.k = k;
    }

    public int getBits() {
        return bits;
    }

    public int getCurvetype() {
        return curveType;
    }

    public byte[] getK() {
        return k;
    }
}
