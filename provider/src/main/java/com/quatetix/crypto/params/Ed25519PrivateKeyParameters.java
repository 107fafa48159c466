package com.quatetix.crypto.params;

import com.quatetix.math.ec.rfc8032.Ed25519;
import com.quatetix.util.Arrays;

import java.security.SecureRandom;

/**
 * Ed25519 private key: the 32-byte secret. The index form names the key the HSM holds under
 * keyIndex and keyType; its bytes are only the reference the caller keeps (e.g. the 4 bytes of the
 * packed index), not a secret, and are kept whatever their length.
 */
public final class Ed25519PrivateKeyParameters extends AsymmetricKeyParameter {
    public static final int KEY_SIZE = Ed25519.SECRET_KEY_SIZE;

    private final byte[] data;
    private Ed25519PublicKeyParameters cachedPublicKey;

    public Ed25519PrivateKeyParameters(SecureRandom random) {
        super(true);
        this.data = new byte[KEY_SIZE];
        Ed25519.generatePrivateKey(random, data);
    }

    public Ed25519PrivateKeyParameters(byte[] buf, int off) {
        super(true);
        this.data = new byte[KEY_SIZE];
        System.arraycopy(buf, off, data, 0, KEY_SIZE);
    }

    public Ed25519PrivateKeyParameters(int keyIndex, int keyType, int bits, boolean isPrivate, byte[] buf, int off) {
        super(isPrivate, keyIndex, keyType, bits);
        this.data = Arrays.copyOfRange(buf, off, buf.length);
    }

    public byte[] getEncoded() {
        return Arrays.clone(data);
    }

    public synchronized Ed25519PublicKeyParameters generatePublicKey() {
        if (cachedPublicKey == null) {
            byte[] publicKey = new byte[Ed25519.PUBLIC_KEY_SIZE];
            Ed25519.generatePublicKey(data, 0, publicKey, 0);
            cachedPublicKey = new Ed25519PublicKeyParameters(publicKey, 0);
        }
        return cachedPublicKey;
    }

    /**
     * @param algorithm one of Ed25519.Algorithm: Ed25519 (ctx must be null), Ed25519ctx, or Ed25519ph
     *                  (msg is the 64-byte prehash)
     */
    public void sign(int algorithm, byte[] ctx, byte[] msg, int msgOff, int msgLen, byte[] sig, int sigOff) {
        byte[] pk = generatePublicKey().getEncoded();
        switch (algorithm) {
            case Ed25519.Algorithm.Ed25519:
                if (ctx != null) {
                    throw new IllegalArgumentException("ctx");
                }
                Ed25519.sign(data, 0, pk, 0, msg, msgOff, msgLen, sig, sigOff);
                break;
            case Ed25519.Algorithm.Ed25519ctx:
                Ed25519.sign(data, 0, pk, 0, ctx, msg, msgOff, msgLen, sig, sigOff);
                break;
            case Ed25519.Algorithm.Ed25519ph:
                if (msgLen != Ed25519.PREHASH_SIZE) {
                    throw new IllegalArgumentException("msgLen");
                }
                Ed25519.signPrehash(data, 0, pk, 0, ctx, msg, msgOff, sig, sigOff);
                break;
            default:
                throw new IllegalArgumentException("algorithm");
        }
    }
}
