/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.api.CryptoException;

import org.bouncycastle.util.Arrays;

/**
 * A derived (BIP) public key of the custom chains: the EC public key followed by its 32-byte chain
 * code.
 */
public class ECDSArefPublicKey_Bip extends ECDSArefPublicKey {
    private byte[] chainCode = new byte[32];

    public ECDSArefPublicKey_Bip() {
    }

    public int size() {
        return super.size() + 32;
    }

    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("ECDSArefPublicKey_Bip: " + size() + " bytes expected");
        }
        // the plain key's decode checks its own size, which is not this size()
        ECDSArefPublicKey key = new ECDSArefPublicKey();
        key.decode(Arrays.copyOf(data, super.size()));
        bits = key.bits;
        curveType = key.curveType;
        x = key.x;
        y = key.y;
        chainCode = Arrays.copyOfRange(data, super.size(), data.length);
    }
}
