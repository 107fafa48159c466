/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * An SM9 signature: h, x and y, 32 bytes each.
 */
public class SM9refSignature {
    private final byte[] h;
    private final byte[] x;
    private final byte[] y;

    public SM9refSignature(byte[] h, byte[] x, byte[] y) {
        this.h = h;
        this.x = x;
        this.y = y;
    }

    public byte[] getH() {
        return h;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }
}
