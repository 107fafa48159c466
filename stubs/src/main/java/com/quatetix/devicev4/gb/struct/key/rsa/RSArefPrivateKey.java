/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;

/**
 * An RSA private key from the device, in CRT form.
 */
public class RSArefPrivateKey extends RSArefPublicKey implements IRSArefPrivateKey {
    private final byte[] d;
    private final byte[][] crt;

    /**
     * crt holds prime1, prime2, pexp1, pexp2 and coef in that order.
     */
    public RSArefPrivateKey(int bits, byte[] m, byte[] e, byte[] d, byte[]... crt) {
        super(bits, m, e);
        this.d = d;
        this.crt = crt;
    }

    public byte[] getD() {
        return d;
    }

    public byte[] getPrime1() {
        return crt[0];
    }

    public byte[] getPrime2() {
        return crt[1];
    }

    public byte[] getPexp1() {
        return crt[2];
    }

    public byte[] getPexp2() {
        return crt[3];
    }

    public byte[] getCoef() {
        return crt[4];
    }
}
