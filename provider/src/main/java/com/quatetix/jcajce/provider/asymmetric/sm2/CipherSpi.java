/*
 * Implements a JCE Cipher for SM2 that accepts only ECB or NONE mode with NoPadding and holds two
 * pieces of per-instance state, the encoding engine and an input buffer. engineInit must come
 * first: it converts the key, checks that its private or public kind matches the direction,
 * configures the engine and empties the buffer. Updates only append to the buffer and return
 * nothing. doFinal passes the whole buffer to the engine in one processBlock call and maps its
 * failures onto the Cipher exception types.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.encodings.SM2EncryptionEncoding;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * SM2 encryption with a public key and decryption with a private key, on the HSM or in software as
 * SM2EncryptionEncoding picks. The input is buffered until doFinal; the ciphertext is the DER SM2
 * ciphertext structure.
 */
public class CipherSpi extends javax.crypto.CipherSpi {
    /**
     * Both fields are reused across inits, so one instance can run only one operation at a time.
     */
    private final SM2EncryptionEncoding engine = new SM2EncryptionEncoding();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // Nothing is stored; both accepted names mean the same single-block processing.
        if (!mode.equalsIgnoreCase("NONE") && !mode.equalsIgnoreCase("ECB")) {
            throw new NoSuchAlgorithmException("can't support mode " + mode);
        }
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!padding.equalsIgnoreCase("NoPadding")) {
            throw new NoSuchPaddingException("padding not available with SM2");
        }
    }

    /**
     * 0 tells callers there is no block size to align input to.
     */
    protected int engineGetBlockSize() {
        return 0;
    }

    /**
     * An upper bound: the buffered and given input and the most one block adds.
     */
    protected int engineGetOutputSize(int inputLen) {
        // For example, 10 bytes buffered and a 20-byte call give 30 plus the engine's output block
        // size.
        return buffer.size() + inputLen + engine.getOutputBlockSize();
    }

    protected byte[] engineGetIV() {
        return null;
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    /**
     * Encrypt and wrap take a public key, decrypt and unwrap a private key.
     */
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        // The check below casts the result to SM2KeyParameters, so a key that yields another
        // parameter type throws ClassCastException.
        CipherParameters params = SM2Util.generateKeyParameter(key);
        boolean forEncryption = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
        // Encrypting with a private key gives true == true, and decrypting with a public key gives
        // false == false; both throw.
        if (forEncryption == ((SM2KeyParameters) params).isPrivate()) {
            throw new InvalidKeyException(forEncryption ? "SM2 encryption needs a public key" : "SM2 decryption needs a private key");
        }
        // With a null random the engine gets the bare key parameters.
        if (random != null) {
            params = new ParametersWithRandom(params, random);
        }
        engine.init(forEncryption, params);
        // Discards input left from an earlier unfinished operation.
        buffer.reset();
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
        // The spec is ignored, since SM2 here takes no parameters.
        engineInit(opmode, key, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
        // The AlgorithmParameters argument is ignored as well.
        engineInit(opmode, key, random);
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        buffer.write(input, inputOffset, inputLen);
        // Returns null because no output exists before doFinal.
        return null;
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        buffer.write(input, inputOffset, inputLen);
        // Returns 0 for the same reason; output is left untouched.
        return 0;
    }

    /**
     * Plaintext over SM2EncryptionEncoding.MAX_BLOCK_LENGTH bytes throws IllegalBlockSizeException;
     * a ciphertext that does not decrypt throws BadPaddingException.
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        // A null input means doFinal with no final chunk, so only the buffered bytes are
        // processed.
        if (input != null) {
            buffer.write(input, inputOffset, inputLen);
        }
        byte[] data = buffer.toByteArray();
        // The buffer is cleared before processing, so it is empty even when processBlock throws.
        buffer.reset();
        try {
            return engine.processBlock(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is the only type mapped to IllegalBlockSizeException; every
            // other failure becomes BadPaddingException with the cause kept.
            throw new IllegalBlockSizeException(e.getMessage());
        } catch (Exception e) {
            BadPaddingException bpe = new BadPaddingException(e.getMessage());
            bpe.initCause(e);
            throw bpe;
        }
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        byte[] out = engineDoFinal(input, inputOffset, inputLen);
        // The size check runs after the result has been computed.
        if (output.length - outputOffset < out.length) {
            throw new ShortBufferException("output buffer too short for SM2 result");
        }
        System.arraycopy(out, 0, output, outputOffset, out.length);
        return out.length;
    }

    /**
     * A no-argument subclass that can be registered as a provider entry.
     */
    static public class SM2 extends CipherSpi {
        public SM2() {
        }
    }
}
