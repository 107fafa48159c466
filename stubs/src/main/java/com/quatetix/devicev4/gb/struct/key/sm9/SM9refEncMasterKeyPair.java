/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * A new SM9 encryption master key pair from the device, with its pairing value
 * pairG.
 */
public class SM9refEncMasterKeyPair {
    private final SM9refEncMasterPublicKey publicKey;
    private final SM9refEncMasterPrivateKey privateKey;
    private final byte[] pairG;

    public SM9refEncMasterKeyPair(SM9refEncMasterPublicKey publicKey, SM9refEncMasterPrivateKey privateKey,
            byte[] pairG) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.pairG = pairG;
    }

    public SM9refEncMasterPublicKey getPublicKey() {
        return publicKey;
    }

    public SM9refEncMasterPrivateKey getPrivateKey() {
        return privateKey;
    }

    public byte[] getPairG() {
        return pairG;
    }
}
