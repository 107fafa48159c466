/*
 * Adapts SM2 key exchange to the JCA KeyAgreementSpi. engineInit stores the parameter spec and the
 * own static key, and clears the peer key and secret left by any earlier run. A non-last doPhase
 * records the peer's static public key. The last doPhase builds an SM2KeyExchange from both sides'
 * keys and ids and stores the derived secret. Every key passes through params, which refuses the
 * wrong key kind and any key held in the HSM.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.crypto.agreement.SM2KeyExchange;
import com.quatetix.crypto.engines.SM2Soft;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithID;
import com.quatetix.crypto.params.SM2KeyExchangePrivateParameters;
import com.quatetix.crypto.params.SM2KeyExchangePublicParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2ParameterSpec;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.crypto.signers.SM2Signer;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * SM2 key exchange (GM/T 0003.3) in software. init takes the own static private key and an
 * SM2ParameterSpec with the own ephemeral key pair, the direction (flag -1 when the other side
 * initiates) and the key length in bits; the ids default to the GM/T 0009 user id. doPhase takes
 * the other side's static public key, then, as the last phase, its ephemeral public key. Keys held
 * in the HSM are refused: the device does no SM2 key exchange.
 */
public class JCESM2KeyAgreement extends KeyAgreementSpi {
    /**
     * A null spec means init has not succeeded, and doPhase checks for exactly that.
     */
    private SM2ParameterSpec spec;
    private ECPrivateKeyParameters staticKey;
    private ECPublicKeyParameters otherStaticKey;
    /**
     * Stays null until a last phase succeeds, and the generateSecret methods test it.
     */
    private byte[] secret;

    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
        // A spec carrying the ephemeral key pair is required, so an init without parameters always
        // fails.
        throw new InvalidKeyException("SM2 key agreement needs an SM2ParameterSpec");
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // A null params also fails the instanceof test and is refused here.
        if (!(params instanceof SM2ParameterSpec) || ((SM2ParameterSpec) params).getKeyPair() == null) {
            throw new InvalidAlgorithmParameterException("SM2 key agreement needs an SM2ParameterSpec with the own ephemeral key pair");
        }
        this.spec = (SM2ParameterSpec) params;
        this.staticKey = privateKey(key);
        // These are reset so that a re-init cannot reuse the previous peer key or secret.
        this.otherStaticKey = null;
        this.secret = null;
    }

    protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
        if (spec == null) {
            throw new IllegalStateException("SM2 key agreement not initialised");
        }
        ECPublicKeyParameters publicKey = publicKey(key);
        // Non-last phases may repeat, and each overwrites the stored key, so the latest one is
        // used.
        if (!lastPhase) {
            otherStaticKey = publicKey;
            return null;
        }
        if (otherStaticKey == null) {
            throw new IllegalStateException("the other side's static public key comes first");
        }
        SM2KeyExchange exchange = new SM2KeyExchange();
        // The role flag is true for any flag other than -1, for example 0 or 1. The own ephemeral
        // private key must pass the same software-key checks as the static key.
        exchange.init(new ParametersWithID(new SM2KeyExchangePrivateParameters(spec.getFlag() != -1, staticKey,
                privateKey(spec.getKeyPair().getPrivate())), id(spec.getOwnId())));
        // The secret length follows the spec's key bits. A null peer id falls back to the default
        // user id, just like the own id.
        secret = exchange.calculateKey(spec.getKeyBits(),
                new ParametersWithID(new SM2KeyExchangePublicParameters(otherStaticKey, publicKey), id(spec.getOpId())));
        // No intermediate key is produced, so both phases return null.
        return null;
    }

    protected byte[] engineGenerateSecret() throws IllegalStateException {
        if (secret == null) {
            throw new IllegalStateException("SM2 key agreement not completed");
        }
        // A copy is returned, so callers cannot change the stored secret, and repeated calls give
        // the same bytes.
        return secret.clone();
    }

    protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException, ShortBufferException {
        byte[] s = engineGenerateSecret();
        // For example, a 32-byte buffer with offset 20 has 12 bytes free, so a 16-byte secret is
        // refused.
        if (sharedSecret.length - offset < s.length) {
            throw new ShortBufferException("SM2 key agreement: need " + s.length + " bytes");
        }
        System.arraycopy(s, 0, sharedSecret, offset, s.length);
        return s.length;
    }

    protected SecretKey engineGenerateSecret(String algorithm) {
        // The algorithm name is passed through unchecked.
        return new SecretKeySpec(engineGenerateSecret(), algorithm);
    }

    private static byte[] id(byte[] id) {
        return id == null ? SM2Signer.DEFAULT_USER_ID : id;
    }

    /**
     * The SM2 parameters of a key of the kind asked for; keys held in the HSM are refused.
     */
    private static SM2KeyParameters params(Key key, boolean isPrivate) throws InvalidKeyException {
        SM2KeyParameters params = (SM2KeyParameters) SM2Util.generateKeyParameter(key);
        // A private key given where a public one is needed, or the reverse, is refused.
        if (params.isPrivate() != isPrivate) {
            throw new InvalidKeyException("SM2 key agreement needs a " + (isPrivate ? "private" : "public") + " key here");
        }
        // An index of 0 marks a software key, and any positive index marks an HSM key.
        if (params.getKeyIndex() > 0) {
            throw new InvalidKeyException("SM2 key agreement needs a key outside the HSM");
        }
        return params;
    }

    private static ECPrivateKeyParameters privateKey(Key key) throws InvalidKeyException {
        // Only the scalar D is kept, rebuilt on the software SM2 domain.
        return new ECPrivateKeyParameters(((SM2PrivateKeyParameters) params(key, true)).getD(), SM2Soft.DOMAIN);
    }

    private static ECPublicKeyParameters publicKey(Key key) throws InvalidKeyException {
        SM2KeyParameters params = params(key, false);
        // validatePoint rebuilds the point on the SM2 curve, so a point off that curve is rejected
        // here instead of reaching the exchange.
        return new ECPublicKeyParameters(SM2Soft.DOMAIN.getCurve().validatePoint(params.getX(), params.getY()), SM2Soft.DOMAIN);
    }
}
