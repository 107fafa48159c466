/*
 * An SM9 master private key that keeps the secret s as bytes, along with HSM metadata. The private
 * flag is always true.
 */
package com.quatetix.crypto.params;

public class SM9MasterPrivateKeyParameters extends AsymmetricKeyParameter {
    private byte[] s;

    public SM9MasterPrivateKeyParameters( String hsmIP,int optype, int bits, byte[] s) {
        // Delegates with keyIndex 0.
        this(hsmIP, 0, optype, bits, s);
    }

    public SM9MasterPrivateKeyParameters(String hsmIP, int keyIndex, int optype, int bits, byte[] s) {
        super(hsmIP, true, keyIndex, optype, bits);
        // Keeps the caller's array, so later changes to it show through getS.
        this.s = s;
    }

    public byte[] getS() {
        return s;
    }

    /**
     * The output has the key metadata but not s.
     */
    @Override
    public String toString() {
        return "\n\thsmIp=" + this.getHsmIP() +
                "\n\tkeyIndex=" + this.getKeyIndex() +
                "\n\tkeyType=" + this.getKeyType() +
                "\n\tkeyBits=" + this.getBits() +
                '\n';
    }
}
