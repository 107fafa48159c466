/*
 * Adapts an SM2 encryption engine to AsymmetricBlockCipher. init unwraps ParametersWithRandom to
 * read the key and creates a software SM2Engine, or an SM2HsmEngine when SwxaProvider.isHsm
 * reports true for this key. It also records the mode that processBlock uses to route each block.
 * Block sizes come from that engine, so init must run first.
 */
package com.quatetix.crypto.encodings;

import com.quatetix.crypto.AsymmetricBlockCipher;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.InvalidCipherTextException;
import com.quatetix.crypto.engines.SM2Engine;
import com.quatetix.crypto.engines.SM2HsmEngine;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.jce.provider.SwxaProvider;

public class SM2EncryptionEncoding
        implements AsymmetricBlockCipher {
    private SM2Engine engine;
    private boolean forEncryption;
    private SM2KeyParameters key;

    /**
     * Upper bound in bytes on one plaintext block when encrypting; decryption input is not checked
     * against it.
     */
    public static final int MAX_BLOCK_LENGTH = 136;

    @Override
    public void init(boolean forEncryption, CipherParameters param) {
        if (param instanceof ParametersWithRandom) {
            ParametersWithRandom rParam = (ParametersWithRandom) param;
            this.key = (SM2KeyParameters) rParam.getParameters();
        } else {
            this.key = (SM2KeyParameters) param;
        }
        this.engine = new SM2Engine();
        if (SwxaProvider.isHsm(key.isPrivate(), "Cipher", "SM2")) {
            this.engine = new SM2HsmEngine();
        }
        // The engine gets param as given, with the random source included if present.
        this.engine.init(forEncryption,param);

        this.forEncryption= forEncryption;
    }

    @Override
    public int getInputBlockSize() {
        int baseBlockSize = engine.getInputBlockSize();
        return baseBlockSize;
    }

    @Override
    public int getOutputBlockSize() {
        int baseBlockSize = engine.getOutputBlockSize();
        return baseBlockSize;
    }

    @Override
    public byte[] processBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        if (forEncryption) {
            return encodeBlock(in, inOff, inLen);
        } else {
            return decodeBlock(in, inOff, inLen);
        }
    }

    private byte[] encodeBlock(byte[] in, int inOff, int inLen) {
        // An input of exactly 136 bytes passes; 137 throws before the engine runs.
        if (inLen > MAX_BLOCK_LENGTH) {
            throw new IllegalArgumentException("input data too large");
        }

        return engine.processBlock(in, inOff, inLen);
    }

    private byte[] decodeBlock(byte[] in, int inOff, int inLen) {
        // Decryption returns the engine's output as is, with no length check or padding.
        byte[] block = engine.processBlock(in, inOff, inLen);

        return block;
    }
}
