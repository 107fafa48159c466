/*
 * Generates SM9 master key pairs through the HSM-backed generator and wraps the results as JCE
 * master keys. It must be initialized with an SM9MasterKeyAlgorithmParameterSpec, whose index,
 * type and IP are passed on with a fixed 256-bit size; both strength-based initialize methods
 * always throw. generateKeyPair then asks the engine for a pair and casts its halves to the master
 * parameter types.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.generators.SM9HsmMasterKeyPairGenerator;
import com.quatetix.crypto.params.SM9MasterKeyGenerationParameters;
import com.quatetix.crypto.params.SM9MasterPrivateKeyParameters;
import com.quatetix.crypto.params.SM9MasterPublicKeyParameters;
import com.quatetix.devicev4.api.CryptoRuntimeException;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class SM9MasterKeyPairGeneratorSpi extends KeyPairGenerator{

    /**
     * Configured by initialize and used by generateKeyPair on the same instance.
     */
    SM9HsmMasterKeyPairGenerator engine = new SM9HsmMasterKeyPairGenerator();


    public SM9MasterKeyPairGeneratorSpi() {
        super("SM9-Master");
    }

    /**
     * A strength value cannot select a key index or type, so both strength-only forms throw.
     */
    public void initialize(int strength) {
        throw new  CryptoRuntimeException("Please call initialize(AlgorithmParameterSpec algorithmParameterSpec)");
    }

    public void initialize(int strength, SecureRandom random) {
        throw new  CryptoRuntimeException("Please call initialize(AlgorithmParameterSpec algorithmParameterSpec)");
    }

    public void initialize(AlgorithmParameterSpec algorithmParameterSpec) throws InvalidAlgorithmParameterException {
        if(!(algorithmParameterSpec instanceof SM9MasterKeyAlgorithmParameterSpec)){
            throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec must be SM9MasterKeyAlgorithmParameterSpec");
        }
        SM9MasterKeyAlgorithmParameterSpec spec = (SM9MasterKeyAlgorithmParameterSpec) algorithmParameterSpec;
        int keyIndex = spec.getKeyIndex();
        int keyType = spec.getKeyType();
        // The key size is fixed at 256 bits whatever the spec holds.
        int keyBits = 256;
        String hsmIP = spec.getHsmIP();
        SM9MasterKeyGenerationParameters param = new SM9MasterKeyGenerationParameters(keyIndex, keyType, keyBits,hsmIP);
        engine.init(param);
    }


    public KeyPair generateKeyPair() {
        AsymmetricCipherKeyPair pair = engine.generateKeyPair();
        // The casts assume the engine returns SM9 master parameter objects; any other type fails
        // here with ClassCastException.
        JCESM9MasterPublicKey pub = new JCESM9MasterPublicKey((SM9MasterPublicKeyParameters) pair.getPublic());

        JCESM9MasterPrivateKey priv = new JCESM9MasterPrivateKey((SM9MasterPrivateKeyParameters) pair.getPrivate());
        return new KeyPair(pub, priv);
    }

}
