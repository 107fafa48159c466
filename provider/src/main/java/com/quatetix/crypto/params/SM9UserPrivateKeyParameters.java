/*
 * An SM9 user private key made of coordinate arrays and a user id. Its keyType choice is the
 * reverse of the master public key: 1 for the x/y form and 2 for the four-array form. The private
 * flag is always true.
 */
package com.quatetix.crypto.params;

import com.quatetix.util.encoders.Hex;

import java.util.Arrays;

public class SM9UserPrivateKeyParameters extends AsymmetricKeyParameter {
    private byte[] xa, xb, ya, yb, userId;

    public SM9UserPrivateKeyParameters(String hsmIP, int keyIndex, int bits, byte[] x, byte[] y, byte[] userId){
        // The two-array form leaves xb and yb null.
        super(hsmIP, true, keyIndex, 1, bits);
        this.xa = x;
        this.ya = y;
        // Arrays are stored by reference, so the caller's later changes show through the getters.
        this.userId = userId;
    }

    public SM9UserPrivateKeyParameters(String hsmIP, int keyIndex, int bits, byte[] xa, byte[] xb, byte[] ya, byte[] yb, byte[] userId) {
        super(hsmIP, true, keyIndex, 2, bits);
        this.xa = xa;
        this.xb = xb;
        this.ya = ya;
        this.yb = yb;
        this.userId = userId;
    }


    /**
     * getX and getY alias getXa and getYa.
     */
    public byte[] getX() {
        return xa;
    }

    public byte[] getY() {
        return ya;
    }

    public byte[] getXa() {
        return xa;
    }

    public byte[] getXb() {
        return xb;
    }

    public byte[] getYa() {
        return ya;
    }

    public byte[] getYb() {
        return yb;
    }

    public byte[] getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SM9UserPrivateKeyParameters that = (SM9UserPrivateKeyParameters) o;
        // Compares only the four coordinate arrays, so keys that differ only in userId, keyIndex,
        // bits or hsmIP are equal.
        return Arrays.equals(xa, that.xa) && Arrays.equals(xb, that.xb) && Arrays.equals(ya, that.ya) && Arrays.equals(yb, that.yb);
    }

    @Override
    public int hashCode() {
        // Hashes the same four arrays that equals compares, which keeps the two consistent.
        int result = Arrays.hashCode(xa);
        result = 31 * result + Arrays.hashCode(xb);
        result = 31 * result + Arrays.hashCode(ya);
        result = 31 * result + Arrays.hashCode(yb);
        return result;
    }

    /**
     * Prints userId only, without the private coordinates or key metadata.
     */
    @Override
    public String toString() {
        return "\n\tuserId=" + Hex.toHexString(userId) +
                '\n';
    }
}
