/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.api.CryptoException;

import java.math.BigInteger;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Pack;

/**
 * An EC public key. Encoded as bits (4 bytes), curve type (4 bytes), x and y (64 bytes each,
 * right-aligned); the getters return the 64-byte fields.
 */
public class ECDSArefPublicKey {
    static final int FIELD = 64;

    protected int bits;
    protected int curveType;
    protected byte[] x = new byte[FIELD];
    protected byte[] y = new byte[FIELD];

    public ECDSArefPublicKey() {
    }

    /**
     * x and y may be signed or short big-endian values.
     */
    public ECDSArefPublicKey(int bits, int curveType, byte[] x, byte[] y) {
        this.bits = bits;
        this.curveType = curveType;
        this.x = field(x);
        this.y = field(y);
    }

    static byte[] field(byte[] value) {
        return BigIntegers.asUnsignedByteArray(FIELD, new BigInteger(1, value));
    }

    public int size() {
        return 8 + 2 * FIELD;
    }

    public byte[] encode() {
        return Arrays.concatenate(Pack.intToBigEndian(new int[] { bits, curveType }), x, y);
    }

    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("ECDSArefPublicKey: " + size() + " bytes expected");
        }
        bits = Pack.bigEndianToInt(data, 0);
        curveType = Pack.bigEndianToInt(data, 4);
        x = Arrays.copyOfRange(data, 8, 8 + FIELD);
        y = Arrays.copyOfRange(data, 8 + FIELD, 8 + 2 * FIELD);
    }

    public int getBits() {
        return bits;
    }

    public int getCurvetype() {
        return curveType;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }
}
