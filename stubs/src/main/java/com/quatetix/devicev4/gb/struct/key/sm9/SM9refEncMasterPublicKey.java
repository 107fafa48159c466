/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * An SM9 encryption master public key: x and y, 32 bytes each.
 */
public class SM9refEncMasterPublicKey {
    private final byte[] x;
    private final byte[] y;

    public SM9refEncMasterPublicKey(byte[] x, byte[] y) {
        this.x = x;
        this.y = y;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public int getBits() {
        return 256;
    }
}
