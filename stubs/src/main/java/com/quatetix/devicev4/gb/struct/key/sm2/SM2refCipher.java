/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

import org.bouncycastle.util.encoders.Hex;

/**
 * An SM2 ciphertext: the point C1 (x, y), the ciphertext C2 (c) and the SM3 hash C3 (m).
 */
public class SM2refCipher {
    private final byte[] x;
    private final byte[] y;
    private final byte[] c;
    private final byte[] m;

    public SM2refCipher(byte[] x, byte[] y, byte[] c, byte[] m) {
        this.x = x;
        this.y = y;
        this.c = c;
        this.m = m;
    }

    public int getCLength() {
        return c.length;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getC() {
        return c;
    }

    public byte[] getM() {
        return m;
    }

    public String toString() {
        return "SM2refCipher[x=" + Hex.toHexString(x) + ", y=" + Hex.toHexString(y) + ", c="
                + Hex.toHexString(c) + ", m=" + Hex.toHexString(m) + "]";
    }
}
