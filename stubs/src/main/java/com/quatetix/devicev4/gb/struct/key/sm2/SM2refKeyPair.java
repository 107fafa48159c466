/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

/**
 * A new SM2 key pair from the device.
 */
public class SM2refKeyPair {
    private final SM2refPublicKey publicKey;
    private final SM2refPrivateKey privateKey;

    public SM2refKeyPair(SM2refPublicKey publicKey, SM2refPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public SM2refPublicKey getPublicKey() {
        return publicKey;
    }

    public SM2refPrivateKey getPrivateKey() {
        return privateKey;
    }
}
