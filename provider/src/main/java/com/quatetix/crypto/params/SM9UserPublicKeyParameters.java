/*
 * Wraps a userId byte array as a public key, passing hsmIP, optype and bits to the shared base
 * class with the private flag set to false.
 */
package com.quatetix.crypto.params;

import com.quatetix.util.encoders.Hex;

import java.util.Arrays;

/**
 * keyIndex is always 0. userId is stored without copying.
 */
public class SM9UserPublicKeyParameters extends AsymmetricKeyParameter {
    private byte[] userId;
    public SM9UserPublicKeyParameters(String hsmIP, int optype, int bits, byte[] userId) {
        // The caller's optype goes in the slot where other constructors pass a fixed key type.
        super(hsmIP, false, 0, optype, bits);
        this.userId = userId;
    }

    public byte[] getUserId() {
        return userId;
    }

    /**
     * Equality and the hash depend only on the userId contents.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SM9UserPublicKeyParameters that = (SM9UserPublicKeyParameters) o;
        // Two null userIds count as equal.
        return Arrays.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(userId);
    }

    @Override
    public String toString() {
        // Prints only userId in hex, leaving out the key metadata.
        return  "\n\tuserId=" + Hex.toHexString(userId) +
                "\n";
    }
}
