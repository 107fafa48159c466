/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;

/**
 * An EC private key. Encoded as bits (4 bytes), curve type (4 bytes) and d (64 bytes,
 * right-aligned); getD returns the 64-byte field.
 */
public class ECDSArefPrivateKey {
    private final int bits;
    private final int curveType;
    private final byte[] d;

    /**
     * d may be a signed or short big-endian value.
     */
    public ECDSArefPrivateKey(int bits, int curveType, byte[] d) {
        this.bits = bits;
        this.curveType = curveType;
        this.d = ECDSArefPublicKey.field(d);
    }

    public byte[] encode() {
        return Arrays.concatenate(Pack.intToBigEndian(new int[] { bits, curveType }), d);
    }

    public int getBits() {
        return bits;
    }

    public int getCurvetype() {
        return curveType;
    }

    public byte[] getD() {
        return d;
    }
}
