/*
 * Passes blocks through an underlying asymmetric cipher with no padding, adding only length
 * handling. init records the mode. processBlock sends encryption to a strict length check and
 * decryption to a step that left-pads the result to a fixed width. On the plaintext side the
 * reported block size is one byte larger than the engine's: the input size when encrypting, the
 * output size when decrypting.
 */
package com.quatetix.crypto.encodings;

import com.quatetix.crypto.AsymmetricBlockCipher;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.InvalidCipherTextException;
import com.quatetix.crypto.params.AsymmetricKeyParameter;
import com.quatetix.crypto.params.ParametersWithRandom;

/**
 * Raw Codes
 */
public class NoEncoding
        implements AsymmetricBlockCipher {
    public static final String STRICT_LENGTH_ENABLED_PROPERTY = "com.quatetix.pkcs1.strict";

    private AsymmetricBlockCipher engine;
    private boolean forPrivateKey;
    private boolean forEncryption;

    public NoEncoding(AsymmetricBlockCipher cipher) {
        this.engine = cipher;
    }


    @Override
    public int getInputBlockSize() {
        int baseBlockSize = engine.getInputBlockSize();

        if (forEncryption) {
            return baseBlockSize + 1;
        } else {
            return baseBlockSize;
        }
    }

    @Override
    public int getOutputBlockSize() {
        int baseBlockSize = engine.getOutputBlockSize();
        if (forEncryption) {
            return baseBlockSize;
        } else {
            return baseBlockSize + 1;
        }
    }

    @Override
    public void init(boolean forEncryption, CipherParameters param) {
        AsymmetricKeyParameter kParam;
        if (param instanceof ParametersWithRandom) {
            ParametersWithRandom rParam = (ParametersWithRandom) param;

            kParam = (AsymmetricKeyParameter) rParam.getParameters();
        } else {
            kParam = (AsymmetricKeyParameter) param;
        }

        // The engine receives param as given, with any random source still attached.
        engine.init(forEncryption,param);

        this.forPrivateKey = kParam.isPrivate();
        this.forEncryption = forEncryption;
    }

    @Override
    public byte[] processBlock(byte[] in, int inOff, int len)
            throws InvalidCipherTextException {
        if (forEncryption) {
            return encodeBlock(in, inOff, len);
        } else {
            return decodeBlock(in, inOff, len);
        }
    }

    private byte[] encodeBlock(byte[] in, int inOff, int inLen)
            throws InvalidCipherTextException {
        // Encryption input must be exactly the engine's input size plus one. Any other length is
        // rejected before the engine is called.
        if (inLen != getInputBlockSize()) {
            throw new IllegalArgumentException("input data length illegal");
        }
        return engine.processBlock(in, inOff, inLen);
    }

    private byte[] decodeBlock(byte[] in, int inOff, int inLen)
            throws InvalidCipherTextException {
        byte[] block = engine.processBlock(in, inOff, inLen);
        // left-pad a short result with zeros up to the output block size
        if(block.length < getOutputBlockSize()) {
            byte[] tmp = new byte[getOutputBlockSize()];
            // The copy places the result at the end of tmp. With an engine output of 127 bytes and
            // an output block size of 128, it lands at offset 1 and byte 0 stays zero.
            System.arraycopy(block, 0, tmp, tmp.length - block.length, block.length);
            block = tmp;
        }
        // After padding, only a result longer than the output block size still fails here.
        if (block.length != getOutputBlockSize()) {
            throw new InvalidCipherTextException("block incorrect size");
        }

        return block;
    }
}
