/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.ed;

/**
 * A new EdDSA key pair from the device.
 */
public class EdDSArefKeyPair {
    private final EdDSArefPublicKey publicKey;
    private final EdDSArefPrivateKey privateKey;

    public EdDSArefKeyPair(EdDSArefPublicKey publicKey, EdDSArefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public EdDSArefPublicKey getPublicKey() {
        return publicKey;
    }

    public EdDSArefPrivateKey getPrivateKey() {
        return privateKey;
    }
}
