/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;

/**
 * A new RSA key pair from the device; the private key carries the public values too.
 */
public class RSArefKeyPair {
    private final IRSArefPrivateKey privateKey;

    public RSArefKeyPair(IRSArefPrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public IRSArefPrivateKey getPrivateKey() {
        return privateKey;
    }
}
