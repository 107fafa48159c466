/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * A new SM9 sign master key pair from the device, with its pairing value
 * pairG.
 */
public class SM9refSignMasterKeyPair {
    private final SM9refSignMasterPublicKey publicKey;
    private final SM9refSignMasterPrivateKey privateKey;
    private final byte[] pairG;

    public SM9refSignMasterKeyPair(SM9refSignMasterPublicKey publicKey, SM9refSignMasterPrivateKey privateKey,
            byte[] pairG) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.pairG = pairG;
    }

    public SM9refSignMasterPublicKey getPublicKey() {
        return publicKey;
    }

    public SM9refSignMasterPrivateKey getPrivateKey() {
        return privateKey;
    }

    public byte[] getPairG() {
        return pairG;
    }
}
