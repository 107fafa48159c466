/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

import org.bouncycastle.util.encoders.Hex;

/**
 * An SM2 public key: the 32-byte coordinates x and y.
 */
public class SM2refPublicKey {
    private final byte[] x;
    private final byte[] y;

    public SM2refPublicKey(byte[] x, byte[] y) {
        this.x = x;
        this.y = y;
    }

    public int getBits() {
        return 256;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public String toString() {
        return "SM2refPublicKey[x=" + Hex.toHexString(x) + ", y=" + Hex.toHexString(y) + "]";
    }
}
