/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * An SM9 sign user private key: x and y, 32 bytes each.
 */
public class SM9refSignUserPrivateKey {
    private final byte[] x;
    private final byte[] y;

    public SM9refSignUserPrivateKey(byte[] x, byte[] y) {
        this.x = x;
        this.y = y;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }
}
