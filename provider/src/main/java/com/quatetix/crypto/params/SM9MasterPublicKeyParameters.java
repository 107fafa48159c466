/*
 * An SM9 master public key in one of two shapes. The x/y form sets keyType to 2 and leaves xb and
 * yb null, and the four-array form sets keyType to 1. pairG is kept in both.
 */
package com.quatetix.crypto.params;

import com.quatetix.util.encoders.Hex;

import java.util.Arrays;

public class SM9MasterPublicKeyParameters extends AsymmetricKeyParameter {
    private byte[] xa, xb, ya, yb, pairG;

    public SM9MasterPublicKeyParameters(String hsmIP, int bits, byte[] x, byte[] y, byte[] pairG){
        // Delegates with keyIndex 0, and the same applies to the second short form.
        this(hsmIP,0,bits,x,y,pairG);
    }
    public SM9MasterPublicKeyParameters(String hsmIP, int keyIndex, int bits, byte[] x, byte[] y, byte[] pairG) {
        // Fixes keyType at 2 for the two-array form. xb and yb stay null.
        super(hsmIP, false, keyIndex, 2, bits);
        this.xa = x;
        this.ya = y;
        this.pairG = pairG;
    }

    public SM9MasterPublicKeyParameters(String hsmIP, int bits, byte[] xa, byte[] xb, byte[] ya, byte[] yb, byte[] pairG){
        this(hsmIP,0,bits,xa,xb,ya,yb,pairG);
    }
    public SM9MasterPublicKeyParameters(String hsmIP, int keyIndex, int bits, byte[] xa, byte[] xb, byte[] ya, byte[] yb, byte[] pairG) {
        // Fixes keyType at 1 for the four-array form.
        super(hsmIP, false, keyIndex, 1, bits);
        this.xa = xa;
        this.xb = xb;
        this.ya = ya;
        this.yb = yb;
        this.pairG = pairG;
    }

    /**
     * getX and getY return the same arrays as getXa and getYa.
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

    public byte[] getPairG() {
        return pairG;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SM9MasterPublicKeyParameters that = (SM9MasterPublicKeyParameters) o;
        // Compares keyIndex, keyType and every array, but not hsmIP or bits. Two null arrays count
        // as equal.
        return this.getKeyIndex() == that.getKeyIndex() && this.getKeyType() == that.getKeyType() && Arrays.equals(xa, that.xa) && Arrays.equals(xb, that.xb)
                && Arrays.equals(ya, that.ya) && Arrays.equals(yb, that.yb)
                && Arrays.equals(pairG, that.pairG);
    }

    @Override
    public int hashCode() {
        // Uses only the arrays. That is consistent with equals, since equal objects have equal
        // arrays.
        int result = Arrays.hashCode(xa);
        result = 31 * result + Arrays.hashCode(xb);
        result = 31 * result + Arrays.hashCode(ya);
        result = 31 * result + Arrays.hashCode(yb);
        result = 31 * result + Arrays.hashCode(pairG);
        return result;
    }

    @Override
    public String toString() {
        // Unlike the master private key, this prints every coordinate and pairG in hex.
        return "\n\thsmIp=" + this.getHsmIP() +
                "\n\tkeyIndex=" + this.getKeyIndex() +
                "\n\tkeyType=" + this.getKeyType() +
                "\n\tkeyBits=" + this.getBits() +
                "\n\txa=" + Hex.toHexString(xa)+
                "\n\txb=" + Hex.toHexString(xb)+
                "\n\tya=" + Hex.toHexString(ya)+
                "\n\tyb=" + Hex.toHexString(yb)+
                "\n\tpairG=" + Hex.toHexString(pairG)+
                '\n';
    }
}
