package com.quatetix.jcajce.provider.asymmetric.dsa;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.generators.DSAHsmKeyPairGenerator;
import com.quatetix.crypto.generators.DSAKeyPairGenerator;
import com.quatetix.crypto.params.DSAKeyGenerationParameters;
import com.quatetix.crypto.params.DSAParameters;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;
import com.quatetix.crypto.params.DSAPublicKeyParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * KeyPairGenerator "DSA" (Bouncy Castle's DSA mappings name this class), giving SwJCEDSAPublicKey
 * and SwJCEDSAPrivateKey keys. On the HSM, DSAHsmKeyPairGenerator makes a new pair of the given
 * size, or reads the key the HSM holds, named by a DSAHsmAlgorithmParameterSpec index or by a
 * strength of 0x10000 or more (the packed index in bits 16 and up, never a key size). While
 * QUATETIX.SSL is TRUE, and for a DSAParameterSpec, the pair is made in software.
 */
public class KeyPairGeneratorSpi extends java.security.KeyPairGenerator {
    private int strength = 2048;
    private DSAParameterSpec dsaSpec;
    private SecureRandom random;

    public KeyPairGeneratorSpi() {
        super("DSA");
    }

    public void initialize(int strength, SecureRandom random) {
        this.strength = strength;
        this.random = random;
        this.dsaSpec = null;
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (params instanceof DSAHsmAlgorithmParameterSpec) {
            DSAHsmAlgorithmParameterSpec hsmSpec = (DSAHsmAlgorithmParameterSpec) params;
            HsmKeyParameter hsmKeyParameter = hsmSpec.getHsmKeyParameter();
            initialize(hsmKeyParameter == null ? hsmSpec.getKeySize() : hsmKeyParameter.getsIndex() << 16, random);
        } else if (params instanceof DSAParameterSpec) {
            initialize(((DSAParameterSpec) params).getP().bitLength(), random);
            this.dsaSpec = (DSAParameterSpec) params;
        } else {
            throw new InvalidAlgorithmParameterException(
                    "parameter object not a DSAParameterSpec or DSAHsmAlgorithmParameterSpec");
        }
    }

    public KeyPair generateKeyPair() {
        DSAKeyPairGenerator engine;
        if (strength >= 0x10000 || (dsaSpec == null && SwxaProvider.isHsm(null, "KeyPairGenerator", "DSA"))) {
            engine = new DSAHsmKeyPairGenerator();
            engine.init(hsmParameters(strength));
        } else {
            DSAParameterSpec spec = dsaSpec != null ? dsaSpec : SwxaProvider.CONFIGURATION.getDSADefaultParameters(strength);
            if (spec == null) {
                throw new InvalidParameterException("no default DSA parameters of " + strength + " bits");
            }
            engine = new DSAKeyPairGenerator();
            engine.init(new DSAKeyGenerationParameters(random, new DSAParameters(spec.getP(), spec.getQ(), spec.getG())));
        }
        AsymmetricCipherKeyPair pair = engine.generateKeyPair();
        return new KeyPair(new SwJCEDSAPublicKey((DSAPublicKeyParameters) pair.getPublic()),
                new SwJCEDSAPrivateKey((DSAPrivateKeyParameters) pair.getPrivate()));
    }

    /**
     * DSAHsmKeyPairGenerator reads only the strength, which Bouncy Castle's parameters take from the
     * bit length of P; here a placeholder P stands and the strength is the given one.
     */
    private static DSAKeyGenerationParameters hsmParameters(final int strength) {
        return new DSAKeyGenerationParameters(null, new DSAParameters(BigInteger.ONE, BigInteger.ONE, BigInteger.ONE)) {
            public int getStrength() {
                return strength;
            }
        };
    }
}
