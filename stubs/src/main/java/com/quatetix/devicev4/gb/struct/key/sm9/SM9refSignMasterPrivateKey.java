/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * An SM9 sign master private key: the 32-byte secret s.
 */
public class SM9refSignMasterPrivateKey {
    private final byte[] s;

    public SM9refSignMasterPrivateKey(byte[] s) {
        this.s = s;
    }

    public byte[] getS() {
        return s;
    }
}
