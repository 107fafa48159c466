/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key;

/**
 * An RSA private key in CRT form, with its public values.
 */
public interface IRSArefPrivateKey extends IRSArefPublicKey {
    byte[] getD();

    byte[] getPrime1();

    byte[] getPrime2();

    byte[] getPexp1();

    byte[] getPexp2();

    byte[] getCoef();
}
