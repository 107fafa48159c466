/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

/**
 * A new EC key pair from the device.
 */
public class ECDSArefKeyPair {
    private final ECDSArefPublicKey publicKey;
    private final ECDSArefPrivateKey privateKey;

    public ECDSArefKeyPair(ECDSArefPublicKey publicKey, ECDSArefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public ECDSArefPublicKey getPublicKey() {
        return publicKey;
    }

    public ECDSArefPrivateKey getPrivateKey() {
        return privateKey;
    }
}
