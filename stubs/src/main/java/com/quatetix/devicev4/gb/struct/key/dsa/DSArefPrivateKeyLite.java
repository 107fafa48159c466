/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;

/**
 * A DSA private key of up to 2048 bits.
 */
public class DSArefPrivateKeyLite extends DSArefPublicKeyLite implements IDSArefPrivateKey {
    private final byte[] x;

    public DSArefPrivateKeyLite(int bits, byte[] p, byte[] q, byte[] g, byte[] y, byte[] x) {
        super(bits, p, q, g, y);
        this.x = x;
    }

    public byte[] getPrivkey() {
        return x;
    }
}
