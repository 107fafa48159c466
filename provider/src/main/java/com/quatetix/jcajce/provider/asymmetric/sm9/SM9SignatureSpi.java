/*
 * Adapts the HSM-backed SM9 signer to the JCE Signature interface. The parameter spec must be set
 * through setParameter before initSign or initVerify, because both read the master public key from
 * it and verification also reads the hid. Update only buffers message bytes; sign and verify pass
 * the whole buffer to the signer in one call and then clear it. Signer failures reported as
 * CryptoRuntimeException are rethrown as SignatureException.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.crypto.signers.SM9HsmSigner;
import com.quatetix.devicev4.api.CryptoRuntimeException;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

public class SM9SignatureSpi extends SignatureSpi {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Set only by engineSetParameter and kept across init calls, so one spec can serve several
     * sign or verify rounds.
     */
    private SM9AlgorithmParameterSpec spec;
    private SM9HsmSigner signer = new SM9HsmSigner();


    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (spec == null) throw new InvalidKeyException("Please call engineSetParameter before this");
        if (spec.getMasterPublicKey() == null || spec.getHid() == null)
            throw new InvalidKeyException("Please call engineSetParameter for verify before this");

        // Clears data buffered before this init so it is not mixed into the next message.
        buffer.reset();

        // Only keys whose isSign() is true are accepted, which keeps encryption keys out of
        // verification.
        if (!(publicKey instanceof JCESM9UserPublicKey) || !((JCESM9UserPublicKey) publicKey).isSign())
            throw new InvalidKeyException("PublicKey should be JCESM9UserPublicKey and is signKey");

        JCESM9UserPublicKey userKey = (JCESM9UserPublicKey) publicKey;
        signer.init(userKey.getParameters(), spec.getMasterPublicKey().getParameters(), spec.getHid());
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (spec == null) throw new InvalidKeyException("Please call engineSetParameter before this");
        if (spec.getMasterPublicKey() == null)
            throw new InvalidKeyException("Please call engineSetParameter for sign before this");

        buffer.reset();

        // Same rule as for verification: the private key must be a user signing key.
        if (!(privateKey instanceof JCESM9UserPrivateKey) || !((JCESM9UserPrivateKey) privateKey).isSign())
            throw new InvalidKeyException("PrivateKey should be JCESM9UserPrivateKey and is signKey");

        JCESM9UserPrivateKey userKey = (JCESM9UserPrivateKey) privateKey;
        // Signing needs no hid from the spec, unlike verification.
        signer.init(userKey.getParameters(), spec.getMasterPublicKey().getParameters());

    }


    protected void engineUpdate(byte b) throws SignatureException {
        buffer.write(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        if (b != null) buffer.write(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
        // The spec checks are repeated because setParameter can replace the spec after init.
        if (spec == null) throw new SignatureException("Please call engineInitSign before this");
        if (spec.getMasterPublicKey() == null)
            throw new SignatureException("Please call engineSetParameter for sign before this");

        byte[] message = buffer.toByteArray();
        // Cleared before the signer runs, so a failed sign still leaves the buffer empty for the
        // next message.
        buffer.reset();
        try {
            return signer.sign(message);
        } catch (CryptoRuntimeException e) {
            throw new SignatureException(e);
        }
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        if (spec == null) throw new SignatureException("Please call enginInitVerify before this");
        if (spec.getMasterPublicKey() == null || spec.getHid() == null)
            throw new SignatureException("Please call engineSetParameter for verify before this");

        byte[] message = buffer.toByteArray();
        // Cleared before verifying, so the next message starts empty whatever the result.
        buffer.reset();
        try {
            return signer.verify(message, sigBytes);
        } catch (CryptoRuntimeException e) {
            throw new SignatureException(e);
        }
    }

    protected void engineSetParameter(String s, Object o) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }

    protected Object engineGetParameter(String s) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineGetParameter unsupported");
    }


    /**
     * A spec of another type raises IllegalArgumentException and leaves any spec set earlier in
     * place.
     */
    protected void engineSetParameter(AlgorithmParameterSpec algorithmParameterSpec) {
        if (!(algorithmParameterSpec instanceof SM9AlgorithmParameterSpec))
            throw new IllegalArgumentException("params should be SM9AlgorithmParameterSpec");
        spec = (SM9AlgorithmParameterSpec) algorithmParameterSpec;
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

}
