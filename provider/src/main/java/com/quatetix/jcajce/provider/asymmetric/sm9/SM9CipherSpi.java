/*
 * Adapts the SM9 engine to the JCE Cipher interface as a one-shot cipher. Update calls only
 * collect input in an in-memory buffer and return no output. doFinal then hands the whole buffered
 * message to the engine in a single process call. Init must come first and needs an
 * SM9AlgorithmParameterSpec. Encryption takes a user public encryption key plus the master public
 * key, hid and mode from the spec, while decryption takes a user private encryption key and the
 * mode. The buffer and engine belong to the instance, so one instance serves one message at a
 * time.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.engines.SM9HsmEngine;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class SM9CipherSpi extends CipherSpi {
    /**
     * Holds the bytes passed since the last init or doFinal; it is cleared on both, so data never
     * carries over from one message to the next.
     */
    private ByteArrayOutputStream buffer;
    private SM9HsmEngine engine;
    /**
     * Set by a successful init; doFinal refuses to run while this is false.
     */
    private boolean initialized = false;

    public SM9CipherSpi() {
        buffer = new ByteArrayOutputStream();
        engine = new SM9HsmEngine();
    }

    protected void engineSetMode(String s) throws NoSuchAlgorithmException {

    }

    protected void engineSetPadding(String s) throws NoSuchPaddingException {

    }

    protected int engineGetBlockSize() {
        return 0;
    }

    protected int engineGetOutputSize(int i) {
        return 0;
    }

    protected byte[] engineGetIV() {
        return new byte[0];
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    /**
     * Only the parameter-spec variant of init is accepted, since the engine needs the master
     * public key, hid and mode that a bare key does not carry.
     */
    protected void engineInit(int opmode, Key key, SecureRandom secureRandom) throws InvalidKeyException {
        throw new UnsupportedOperationException("engineInit unsupported");
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if(!(algorithmParameterSpec instanceof SM9AlgorithmParameterSpec))throw new IllegalArgumentException("algorithmParameterSpec should be SM9AlgorithmParameterSpec");
        SM9AlgorithmParameterSpec spec = (SM9AlgorithmParameterSpec) algorithmParameterSpec;
        // Drops input left from an earlier, unfinished operation before the engine is set up
        // again.
        buffer.reset();
        if(Cipher.ENCRYPT_MODE==opmode){
            // A key whose isSign() is true is rejected, so signature keys cannot be used to
            // encrypt.
            if(!(key instanceof JCESM9UserPublicKey)||((JCESM9UserPublicKey) key).isSign())throw new InvalidKeyException("Key should be JCESM9UserPublicKey and encKey");
            if(spec.getMasterPublicKey()==null||spec.getHid()==null||spec.getEncMode()==null)throw new InvalidKeyException("algorithmParameterSpec should be for encrypt");
            JCESM9UserPublicKey jcesm9UserPublicKey = (JCESM9UserPublicKey) key;
            engine.init(jcesm9UserPublicKey.getParameters(), spec.getMasterPublicKey().getParameters(), spec.getHid(), spec.getEncMode());
        }else if(Cipher.DECRYPT_MODE==opmode){
            if(!(key instanceof JCESM9UserPrivateKey)||((JCESM9UserPrivateKey) key).isSign())throw new InvalidKeyException("Key should be JCESM9UserPrivateKey and encKey");
            // Decryption reads only the mode from the spec; the master public key and hid are not
            // consulted here.
            if(spec.getEncMode()==null)throw new InvalidKeyException("algorithmParameterSpec should be for decrypt");
            JCESM9UserPrivateKey jcesm9UserPrivateKey = (JCESM9UserPrivateKey) key;
            engine.init(jcesm9UserPrivateKey.getParameters(), spec.getEncMode());
        }else {
            throw new InvalidKeyException("unsupported mod");
        }

        initialized = true;
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters algorithmParameters, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException {
        throw new UnsupportedOperationException("engineInit unsupported");
    }

    /**
     * Output is always empty: the engine works on the complete message, so nothing is produced
     * before doFinal.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        if(input!=null)buffer.write(input, inputOffset, inputLen);
        return new byte[0];
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        if(input!=null)buffer.write(input, inputOffset, inputLen);
        return 0;
    }

    /**
     * Appends the last chunk, then snapshots the buffer and clears it before processing, so the
     * instance is ready for a new message even if the engine call throws.
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        if(!initialized)throw new RuntimeCryptoException("Please init before this");
        if(input!=null)buffer.write(input, inputOffset, inputLen);
        byte[] data = buffer.toByteArray();
        buffer.reset();
        return engine.process(data);
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        // Snapshot of earlier update data, taken before the delegated doFinal clears the buffer,
        // so it can be put back when the output array is too short.
        byte[] buffered = buffer.toByteArray();
        byte[] out = engineDoFinal(input, inputOffset, inputLen);
        // Space is counted from outputOffset: with an output length of 100, an offset of 40 and a
        // 70-byte result, 70 > 60 raises the exception.
        if(out.length>(output.length-outputOffset)){
            // Nothing of this call is consumed, so it can be repeated with a larger buffer.
            buffer.write(buffered, 0, buffered.length);
            throw new ShortBufferException("too small buffer");
        }

        System.arraycopy(out, 0, output, outputOffset, out.length);
        return out.length;
    }



}
