/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key;

/**
 * A DSA public key: domain parameters p, q, g and the public value, unsigned big-endian.
 */
public interface IDSArefPublicKey {
    int getBits();

    byte[] getP();

    byte[] getQ();

    byte[] getG();

    byte[] getPubkey();
}
