/*
 * Adapts a caller-supplied ECDSAHsmSigner_BC to the DSA interface, forwarding init, signing and
 * verification to it unchanged.
 */
package com.quatetix.crypto.encodings;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.DSA;
import com.quatetix.crypto.signers.ECDSAHsmSigner_BC;

import java.math.BigInteger;

public class ECDSASignatureEncoding_BC
        implements DSA {
    private ECDSAHsmSigner_BC engine;
    public ECDSASignatureEncoding_BC(ECDSAHsmSigner_BC engine) {
        this.engine = engine;
    }


    /**
     * @param forSigning A boolean value that defines whether signature operations are permitted.
     * @param param
     */
    @Override
    public void init(boolean forSigning, CipherParameters param) {
        engine.init(forSigning,param);
    }

    @Override
    public BigInteger[] generateSignature(byte[] message) {
        return engine.generateSignature(message);
    }

    /**
     * Exposes the signer's four-argument check, which the DSA interface has no method for.
     */
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s, BigInteger v) {
        return engine.verifySignature(message, r, s,v);
    }

    @Override
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
        // The standard three-argument form delegates to the same check with null for v.
        return engine.verifySignature(message, r, s,null);
    }
}
