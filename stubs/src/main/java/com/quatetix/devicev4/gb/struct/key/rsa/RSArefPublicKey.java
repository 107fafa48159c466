/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;

/**
 * An RSA public key from the device.
 */
public class RSArefPublicKey implements IRSArefPublicKey {
    private final int bits;
    private final byte[] m;
    private final byte[] e;

    public RSArefPublicKey(int bits, byte[] m, byte[] e) {
        this.bits = bits;
        this.m = m;
        this.e = e;
    }

    public int getBits() {
        return bits;
    }

    public byte[] getM() {
        return m;
    }

    public byte[] getE() {
        return e;
    }
}
