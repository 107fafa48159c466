/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.ed;

import com.quatetix.devicev4.api.CryptoException;

import org.bouncycastle.util.Arrays;

/**
 * An EdDSA signature: R and S, 32 bytes each, filled by decode from the 64-byte R || S form.
 */
public class EdDSArefSignature {
    private byte[] r = new byte[32];
    private byte[] s = new byte[32];

    public EdDSArefSignature() {
    }

    public void decode(byte[] signature) throws CryptoException {
        if (signature == null || signature.length != 64) {
            throw new CryptoException("EdDSArefSignature: 64 bytes expected");
        }
        r = Arrays.copyOfRange(signature, 0, 32);
        s = Arrays.copyOfRange(signature, 32, 64);
    }

    public byte[] getR() {
        return r;
    }

    public byte[] getS() {
        return s;
    }
}
