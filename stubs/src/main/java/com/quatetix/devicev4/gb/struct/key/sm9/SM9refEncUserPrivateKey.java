/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * An SM9 encryption user private key: xa, xb, ya and yb, 32 bytes each.
 */
public class SM9refEncUserPrivateKey {
    private final byte[] xa;
    private final byte[] xb;
    private final byte[] ya;
    private final byte[] yb;

    public SM9refEncUserPrivateKey(byte[] xa, byte[] xb, byte[] ya, byte[] yb) {
        this.xa = xa;
        this.xb = xb;
        this.ya = ya;
        this.yb = yb;
    }

    public byte[] getXa() {
        return xa;
    }

    public byte[] getXb() {
        return xb;
    }

    public byte[] getYa() {
        return ya;
    }

    public byte[] getYb() {
        return yb;
    }
}
