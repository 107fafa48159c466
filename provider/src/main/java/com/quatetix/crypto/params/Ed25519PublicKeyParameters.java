package com.quatetix.crypto.params;

import com.quatetix.math.ec.rfc8032.Ed25519;
import com.quatetix.util.Arrays;

/**
 * Ed25519 public key: the 32-byte encoded point. The index form also names the key the HSM holds
 * under keyIndex and keyType.
 */
public final class Ed25519PublicKeyParameters extends AsymmetricKeyParameter {
    public static final int KEY_SIZE = Ed25519.PUBLIC_KEY_SIZE;

    private final byte[] data = new byte[KEY_SIZE];

    public Ed25519PublicKeyParameters(byte[] buf, int off) {
        super(false);
        System.arraycopy(buf, off, data, 0, KEY_SIZE);
    }

    public Ed25519PublicKeyParameters(int keyIndex, int keyType, int bits, boolean isPrivate, byte[] buf, int off) {
        super(isPrivate, keyIndex, keyType, bits);
        System.arraycopy(buf, off, data, 0, KEY_SIZE);
    }

    public void encode(byte[] buf, int off) {
        System.arraycopy(data, 0, buf, off, KEY_SIZE);
    }

    public byte[] getEncoded() {
        return Arrays.clone(data);
    }
}
