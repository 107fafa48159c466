/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;

/**
 * A new DSA key pair from the device; the private key carries the public values too.
 */
public class DSArefKeyPair {
    private final IDSArefPrivateKey privateKey;

    public DSArefKeyPair(IDSArefPrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public IDSArefPrivateKey getPrivateKey() {
        return privateKey;
    }
}
