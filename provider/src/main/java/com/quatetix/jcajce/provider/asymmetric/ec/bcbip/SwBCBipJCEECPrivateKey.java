/*
 * Represents a private key that stays inside the HSM. It carries the key index and PIN through the
 * inherited key, plus the key path and chain value taken from a SwBCBipAlgorithmParameterSpec.
 * SwBCBipSignatureSpi reads these values to ask the device to sign.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import com.quatetix.jcajce.provider.asymmetric.ec.bc.BCECJCEECPrivateKey;
import com.quatetix.util.Strings;

public class SwBCBipJCEECPrivateKey extends BCECJCEECPrivateKey {
    private String keyPath;
    /**
     * Chain value from the spec; SwBCBipSignatureSpi checks it against its own mode before
     * signing.
     */
    private int mod;

    public SwBCBipJCEECPrivateKey(String algorithm, SwBCBipAlgorithmParameterSpec params) {
        super(algorithm, params);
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

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof SwBCBipJCEECPrivateKey)) {
            return false;
        }
        SwBCBipJCEECPrivateKey privateKey = (SwBCBipJCEECPrivateKey) o;
        return privateKey.getKeyIndex() == this.getKeyIndex() && privateKey.getKeyPath().equals(this.keyPath);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.getKeyIndex();
        result = prime * result + this.keyPath.hashCode();
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = Strings.lineSeparator();
        buf.append(this.algorithm + " Private Key").append(nl);
        buf.append("               keyIndex: ").append(getKeyIndex()).append(nl);
        buf.append("               keyPath : ").append(keyPath).append(nl);
        return buf.toString();
    }
}
