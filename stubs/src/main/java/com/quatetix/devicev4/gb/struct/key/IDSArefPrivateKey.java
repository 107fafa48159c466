/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key;

/**
 * A DSA private key: the public key's values and the private value.
 */
public interface IDSArefPrivateKey extends IDSArefPublicKey {
    byte[] getPrivkey();
}
