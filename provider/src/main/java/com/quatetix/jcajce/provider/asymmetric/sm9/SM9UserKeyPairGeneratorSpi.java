/*
 * Generates SM9 user key pairs through the HSM-backed generator and wraps them as JCE user keys.
 * Initialization requires an SM9UserKeyAlgorithmParameterSpec, whose key index decides where the
 * user key comes from: a positive index is passed on alone, while index 0 makes this class read
 * the spec's master private key. Hid, user ID, type, IP and a fixed 256-bit size go into one
 * generation parameter object. generateKeyPair casts the engine's pair to user key parameters.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.generators.SM9HsmUserKeyPairGenerator;
import com.quatetix.crypto.params.SM9MasterPrivateKeyParameters;
import com.quatetix.crypto.params.SM9UserKeyGenerationParameters;
import com.quatetix.crypto.params.SM9UserPrivateKeyParameters;
import com.quatetix.crypto.params.SM9UserPublicKeyParameters;
import com.quatetix.devicev4.api.CryptoRuntimeException;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class SM9UserKeyPairGeneratorSpi extends KeyPairGenerator{

    /**
     * Configured by initialize and used by generateKeyPair on the same instance.
     */
    SM9HsmUserKeyPairGenerator engine = new SM9HsmUserKeyPairGenerator();


    public SM9UserKeyPairGeneratorSpi() {
        super("SM9-User");
    }

    /**
     * A strength value cannot select a key or a user, so both strength-only forms throw.
     */
    public void initialize(int strength) {
        throw new  CryptoRuntimeException("Please call initialize(AlgorithmParameterSpec algorithmParameterSpec)");
    }

    public void initialize(int strength, SecureRandom random) {
        throw new  CryptoRuntimeException("Please call initialize(AlgorithmParameterSpec algorithmParameterSpec)");
    }

    public void initialize(AlgorithmParameterSpec algorithmParameterSpec) throws InvalidAlgorithmParameterException {
        if(!(algorithmParameterSpec instanceof SM9UserKeyAlgorithmParameterSpec)){
            throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec must be SM9UserKeyAlgorithmParameterSpec");
        }
        SM9UserKeyAlgorithmParameterSpec spec = (SM9UserKeyAlgorithmParameterSpec) algorithmParameterSpec;
        String hsmIP = spec.getHsmIP();
        int keyIndex = spec.getKeyIndex();
        int keyType = spec.getKeyType();
        int keyBits = 256;
        // Stays null when a positive key index is given, so only the index-based source is
        // described to the engine.
        SM9MasterPrivateKeyParameters masterPrivateKeyParameters = null;
        // no internal key index: derive from the supplied master private key
        if(keyIndex<=0)masterPrivateKeyParameters = spec.getMasterPrivateKey().getParameters();
        // For index-based specs the hid is its default 0 and is passed on as is.
        byte hid = spec.getHid();
        byte[] userId = spec.getUserId();
        SM9UserKeyGenerationParameters param = new SM9UserKeyGenerationParameters(hsmIP,keyIndex, keyType, keyBits,masterPrivateKeyParameters, hid, userId);
        engine.init(param);
    }


    public KeyPair generateKeyPair() {
        // The casts assume the engine returns SM9 user parameter objects; other types fail with
        // ClassCastException.
        AsymmetricCipherKeyPair pair = engine.generateKeyPair();
        JCESM9UserPublicKey pub = new JCESM9UserPublicKey((SM9UserPublicKeyParameters) pair.getPublic());

        JCESM9UserPrivateKey priv = new JCESM9UserPrivateKey((SM9UserPrivateKeyParameters) pair.getPrivate());
        return new KeyPair(pub, priv);
    }

}
