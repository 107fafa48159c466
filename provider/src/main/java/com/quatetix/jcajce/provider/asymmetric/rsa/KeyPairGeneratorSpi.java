/*
 * Builds RSA key pairs as java.security.KeyPair objects by choosing a generator engine inside init
 * and wrapping its output in BCRSAPublicKey and BCRSAPrivateCrtKey with a shared algorithm
 * identifier. Both initialize overloads funnel into init, which replaces engine and param each
 * time, so the last initialize call decides the backend used by generateKeyPair. The constructor
 * already initializes, so a caller may generate without calling initialize first.
 */
package com.quatetix.jcajce.provider.asymmetric.rsa;

import com.quatetix.asn1.DERNull;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.CryptoServicesRegistrar;
import com.quatetix.crypto.generators.RSAHsmKeyPairGenerator;
import com.quatetix.crypto.generators.RSAKeyPairGenerator;
import com.quatetix.crypto.params.RSAKeyGenerationParameters;
import com.quatetix.crypto.params.RSAKeyParameters;
import com.quatetix.crypto.params.RSAPrivateCrtKeyParameters;
import com.quatetix.jcajce.provider.asymmetric.util.PrimeCertaintyCalculator;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * KeyPairGenerator "RSA": on the HSM through RSAHsmKeyPairGenerator, in software while
 * QUATETIX.SSL is TRUE. A strength of 0x10000 or more names the key the HSM holds by its packed
 * index in bits 16 and up, as SWKSKeyStore1 asks with initialize((i+1)<<16); it is never a key
 * size, so it goes to the HSM either way.
 */
public class KeyPairGeneratorSpi extends java.security.KeyPairGenerator {
    /**
     * rsaEncryption with an explicit NULL parameter; the no-argument constructor passes it in.
     */
    private static final AlgorithmIdentifier PKCS_ALGID =
            new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);

    static final BigInteger defaultPublicExponent = RSAKeyGenParameterSpec.F4;

    RSAKeyGenerationParameters param;
    RSAKeyPairGenerator engine;
    AlgorithmIdentifier algId;

    public KeyPairGeneratorSpi(String algorithmName, AlgorithmIdentifier algId) {
        super(algorithmName);
        this.algId = algId;
        // Defaults to 2048 bits with the registrar's SecureRandom. This runs the same
        // HSM-or-software choice as any later initialize.
        initialize(2048, CryptoServicesRegistrar.getSecureRandom());
    }

    public KeyPairGeneratorSpi() {
        this("RSA", PKCS_ALGID);
    }

    public void initialize(int strength, SecureRandom random) {
        // A strength-only call always uses the F4 public exponent, 65537.
        init(defaultPublicExponent, strength, random);
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (!(params instanceof RSAKeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("parameter object not a RSAKeyGenParameterSpec");
        }
        RSAKeyGenParameterSpec rsaParams = (RSAKeyGenParameterSpec) params;
        // Takes both exponent and key size from the spec, so a spec key size of 0x10000 or more
        // also routes to the HSM.
        init(rsaParams.getPublicExponent(), rsaParams.getKeysize(), random);
    }

    private void init(BigInteger publicExponent, int strength, SecureRandom random) {
        // For example, initialize(2048) gives 2048 < 65536, so the HSM is used only if isHsm
        // reports it. initialize(1 << 16) always uses the HSM.
        boolean hsm = strength >= 0x10000 || SwxaProvider.isHsm(null, "KeyPairGenerator", "RSA");
        engine = hsm ? new RSAHsmKeyPairGenerator() : new RSAKeyPairGenerator();
        // The prime certainty is derived from the same strength value the engine receives.
        param = new RSAKeyGenerationParameters(publicExponent, random, strength,
                PrimeCertaintyCalculator.getDefaultCertainty(strength));
        engine.init(param);
    }

    public KeyPair generateKeyPair() {
        // The engine's pair must hold RSAKeyParameters and RSAPrivateCrtKeyParameters, or the
        // casts throw ClassCastException.
        AsymmetricCipherKeyPair pair = engine.generateKeyPair();
        return new KeyPair(new BCRSAPublicKey(algId, (RSAKeyParameters) pair.getPublic()),
                new BCRSAPrivateCrtKey(algId, (RSAPrivateCrtKeyParameters) pair.getPrivate()));
    }
}
