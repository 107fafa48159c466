/*
 * Signs and verifies with SM2 over a fixed 32-byte input block. init picks a software SM2Signer,
 * or an SM2HsmSigner when SwxaProvider.isHsm reports true for this key. sign and verify both fit
 * the message into a zero-filled 32-byte block the same way before passing it to that signer. init
 * must come first, since it creates the engine.
 */
package com.quatetix.crypto.encodings;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.signers.SM2HsmSigner;
import com.quatetix.crypto.signers.SM2Signer;
import com.quatetix.jce.provider.SwxaProvider;

public class SM2SignatureEncoding {
    private SM2Signer engine;
    private SM2KeyParameters key;

    public static final int MAX_BLOCK_LENGTH = 32;

    public void init(boolean forSigning, CipherParameters param) {
        if (param instanceof ParametersWithRandom) {
            ParametersWithRandom rParam = (ParametersWithRandom) param;
            this.key = (SM2KeyParameters) rParam.getParameters();
        } else {
            this.key = (SM2KeyParameters) param;
        }
        this.engine = new SM2Signer();
        if (SwxaProvider.isHsm(key.isPrivate(), "Signature", "SM2")) {
            this.engine = new SM2HsmSigner();
        }
        this.engine.init(forSigning, param);
    }

    public int getInputBlockSize() {
        int baseBlockSize = engine.getInputBlockSize();
        return baseBlockSize;
    }

    public int getOutputBlockSize() {
        int baseBlockSize = engine.getOutputBlockSize();
        return baseBlockSize;
    }

    public byte[] sign(byte[] in, int inOff, int inLen) {
        // Longer input is cut to its first 32 bytes, and shorter input is zero-padded at the end.
        // A 20-byte input fills bytes 0 to 19 and leaves bytes 20 to 31 zero.
        byte[] block = new byte[MAX_BLOCK_LENGTH];
        if (inLen > MAX_BLOCK_LENGTH) {
            System.arraycopy(in, inOff, block, 0,MAX_BLOCK_LENGTH);
        } else {
            System.arraycopy(in, inOff, block, 0,inLen);
        }

        // The signer always sees the full 32-byte block, whatever inLen was.
        return engine.sign(block, 0, block.length);
    }

    public boolean verify(byte[] sigBytes, int sigOff, int sigLen, byte[] in, int inOff, int inLen) {
        // Builds the block exactly as sign does, so a message is checked against the same 32 bytes
        // that were signed.
        byte[] block = new byte[MAX_BLOCK_LENGTH];
        if (inLen > MAX_BLOCK_LENGTH) {
            System.arraycopy(in, inOff, block, 0,MAX_BLOCK_LENGTH);
        } else {
            System.arraycopy(in, inOff, block, 0,inLen);
        }

        // The signature length is bounded by the engine's output block size, the longest signature
        // it makes. The check runs after the block is built.
        if (sigLen > engine.getOutputBlockSize()) {
            throw new IllegalArgumentException("input data too large");
        }

        boolean flag = engine.verify(block, 0, block.length, sigBytes, sigOff, sigLen);

        return flag;
    }
}
