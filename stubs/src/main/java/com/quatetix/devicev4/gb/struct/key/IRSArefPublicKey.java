/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key;

/**
 * An RSA public key: modulus m and public exponent e, unsigned big-endian.
 */
public interface IRSArefPublicKey {
    int getBits();

    byte[] getM();

    byte[] getE();
}
