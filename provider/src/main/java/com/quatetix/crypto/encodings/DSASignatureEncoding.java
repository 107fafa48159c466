/*
 * Wraps a DSA signer behind the DSAExt interface. init picks the engine: a software DSASigner
 * built with the stored k calculator, or a DSAHsmSigner when SwxaProvider.isHsm reports true for
 * this key. init must run before any other method, because it sets both the key and the engine.
 * Signing and verifying then pass straight to that engine.
 */
package com.quatetix.crypto.encodings;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.DSAExt;
import com.quatetix.crypto.params.DSAKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.signers.DSAHsmSigner;
import com.quatetix.crypto.signers.DSAKCalculator;
import com.quatetix.crypto.signers.DSASigner;
import com.quatetix.crypto.signers.RandomDSAKCalculator;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;

public class DSASignatureEncoding
        implements DSAExt {
    private final DSAKCalculator kCalculator;
    private DSASigner engine;
    private DSAKeyParameters key;

    public DSASignatureEncoding() {
        // The no-argument form uses a RandomDSAKCalculator for the software signer.
        kCalculator = new RandomDSAKCalculator();
    }

    public DSASignatureEncoding(DSAKCalculator kCalculator) {
        this.kCalculator = kCalculator;
    }


    @Override
    public void init(boolean forEncryption, CipherParameters param) {
        if (param instanceof ParametersWithRandom) {
            ParametersWithRandom rParam = (ParametersWithRandom) param;

            this.key = (DSAKeyParameters) rParam.getParameters();
        } else {
            this.key = (DSAKeyParameters) param;
        }
        this.engine = new DSASigner(kCalculator);
        // The HSM signer replaces the software one and is built without the k calculator.
        if (SwxaProvider.isHsm(key.isPrivate(), "Signature", "DSA")) {
            this.engine = new DSAHsmSigner();
        }
        // The engine gets the original param, still wrapped with its random source if it was.
        this.engine.init(forEncryption, param);
    }

    @Override
    public BigInteger getOrder() {
        return key.getParameters().getQ();
    }

    @Override
    public BigInteger[] generateSignature(byte[] message) {
        return engine.generateSignature(message);
    }

    @Override
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
        return engine.verifySignature(message, r, s);
    }
}
