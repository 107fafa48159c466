/*
 * Describes the public half of an HSM-held BIP key: the key index via the inherited spec, the key
 * path, the chain value, and either the X and Y coordinates of an ECDSA point or a single encoded
 * Ed25519 key. SwBCBipSignatureSpi passes only the index, path and its own mode to the device for
 * verification, not these stored key bytes.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import com.quatetix.jcajce.provider.asymmetric.ec.bc.BCECJCEECPublicKey;
import com.quatetix.util.Strings;

public class SwBCBipJCEECPublicKey extends BCECJCEECPublicKey {
    private String keyPath;
    private int mod;

    public SwBCBipJCEECPublicKey(SwBCBipAlgorithmParameterSpec params, byte[] x, byte[] y) {
        super(params, x, y);
        // Replaces the name set by the superclass; generateKeyPair uses this coordinate
        // constructor for ECDSABip.
        this.algorithm = "ECDSA-BC-BIP";
        this.keyPath = params.getKeyPath();
        this.mod = params.getChain();

    }

    public SwBCBipJCEECPublicKey(SwBCBipAlgorithmParameterSpec params, byte[] encoded) {
        super(params, encoded);
        // generateKeyPair uses the single-array form for Ed25519Bip, so this constructor sets the
        // Ed25519 name.
        this.algorithm = "ED25519-BC-BIP";

        this.keyPath = params.getKeyPath();
        this.mod = params.getChain();

    }

    @Override
    public int getKeyIndex() {
        return this.spec.getHsmKeyParameter().getsIndex();
    }

    public String getKeyPath() {
        return keyPath;
    }

    public int getMod() {
        return mod;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = Strings.lineSeparator();
        buf.append(this.algorithm + " Public Key").append(nl);
        buf.append("               keyIndex: ").append(getKeyIndex()).append(nl);
        buf.append("               keyPath : ").append(keyPath).append(nl);
        return buf.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof SwBCBipJCEECPublicKey)) {
            return false;
        }
        SwBCBipJCEECPublicKey publicKey = (SwBCBipJCEECPublicKey) o;
        // As in the private key, chain is left out of equality and hashCode.
        return publicKey.getKeyIndex() == this.getKeyIndex() && publicKey.getKeyPath().equals(this.keyPath);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.getKeyIndex();
        result = prime * result + this.keyPath.hashCode();
        return result;
    }
}
