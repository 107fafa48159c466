/*
 * Wraps an ECDSA signer behind DSAExt. init casts the key by mode: a private key for signing and a
 * public key for verifying. It then picks the engine: a default ECDSASigner, one built with the k
 * calculator when one was given, or an ECDSAHsmSigner when SwxaProvider.isHsm reports true. All
 * later calls go to that engine, so init must come first.
 */
package com.quatetix.crypto.encodings;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.DSA;
import com.quatetix.crypto.DSAExt;
import com.quatetix.crypto.params.ECKeyParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.signers.DSAKCalculator;
import com.quatetix.crypto.signers.ECDSAHsmSigner;
import com.quatetix.crypto.signers.ECDSASigner;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;

public class ECDSASignatureEncoding
        implements DSAExt {
    private ECKeyParameters key;
    private DSA engine;
    private DSAKCalculator kCalculator;

    /**
     * Leaves kCalculator null, so init falls back to the default ECDSASigner.
     */
    public ECDSASignatureEncoding() {

    }
    public ECDSASignatureEncoding(DSAKCalculator kCalculator) {
        this.kCalculator = kCalculator;
    }


    /**
     * @param forSigning A boolean value that defines whether signature operations are permitted.
     * @param param
     */
    @Override
    public void init(boolean forSigning, CipherParameters param) {
        if(forSigning){
            // Only the signing branch unwraps ParametersWithRandom. In verify mode, param must
            // already be an ECPublicKeyParameters, or the cast throws ClassCastException.
            if (param instanceof ParametersWithRandom) {
                ParametersWithRandom rParam = (ParametersWithRandom) param;
                this.key = (ECPrivateKeyParameters) rParam.getParameters();
            } else {
                this.key = (ECPrivateKeyParameters) param;
            }
        }else{
            key = (ECPublicKeyParameters)param;
        }

        this.engine = new ECDSASigner();
        if (kCalculator != null)
        {
            engine = new ECDSASigner(kCalculator);
        }
        if (SwxaProvider.isHsm(key.isPrivate(), "Signature", "ECDSA")) {
            this.engine = new ECDSAHsmSigner();
        }
        // The HSM check runs last, so it overrides a supplied k calculator; the engine still
        // receives param in its original, possibly wrapped, form.
        this.engine.init(forSigning, param);
    }

    @Override
    public BigInteger getOrder() {
        // The order is the curve's group order n, read from the key chosen in init.
        return key.getParameters().getN();
    }

    @Override
    public BigInteger[] generateSignature(byte[] message) {
        return engine.generateSignature(message);
    }

    @Override
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
        return engine.verifySignature(message,r,s);
    }
}
