/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

/**
 * An SM2 private key: the 32-byte scalar d.
 */
public class SM2refPrivateKey {
    private final byte[] d;

    public SM2refPrivateKey(byte[] d) {
        this.d = d;
    }

    public byte[] getD() {
        return d;
    }
}
