package com.quatetix.crypto.encodings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.generators.DSAHsmKeyPairGenerator;
import com.quatetix.crypto.generators.DSAKeyPairGenerator;
import com.quatetix.crypto.params.DSAKeyGenerationParameters;
import com.quatetix.crypto.params.DSAParameters;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;
import com.quatetix.crypto.params.DSAPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.signers.DSASigner;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.spec.DSAParameterSpec;

import org.junit.After;
import org.junit.Test;

public class DSASignatureEncodingTest {
    private static final byte[] DIGEST = new byte[32];

    static {
        DIGEST[0] = 0x5a;
        DIGEST[31] = 0x11;
    }

    @After
    public void clearSsl() {
        System.clearProperty("QUATETIX.SSL");
    }

    private static AsymmetricCipherKeyPair softwarePair() {
        DSAParameterSpec spec = SwxaProvider.CONFIGURATION.getDSADefaultParameters(2048);
        DSAKeyPairGenerator generator = new DSAKeyPairGenerator();
        generator.init(new DSAKeyGenerationParameters(new SecureRandom(),
                new DSAParameters(spec.getP(), spec.getQ(), spec.getG())));
        return generator.generateKeyPair();
    }

    private static BigInteger[] sign(DSAPrivateKeyParameters key) {
        DSASignatureEncoding signer = new DSASignatureEncoding();
        signer.init(true, new ParametersWithRandom(key, new SecureRandom()));
        return signer.generateSignature(DIGEST);
    }

    private static boolean verify(DSAPublicKeyParameters key, BigInteger[] rs) {
        DSASignatureEncoding verifier = new DSASignatureEncoding();
        verifier.init(false, key);
        return verifier.verifySignature(DIGEST, rs[0], rs[1]);
    }

    @Test
    public void softwareSignatureWithTheNoArgumentEncoding() {
        System.setProperty("QUATETIX.SSL", "TRUE");
        AsymmetricCipherKeyPair pair = softwarePair();
        BigInteger[] rs = sign((DSAPrivateKeyParameters) pair.getPrivate());
        assertTrue(verify((DSAPublicKeyParameters) pair.getPublic(), rs));
        assertFalse(verify((DSAPublicKeyParameters) pair.getPublic(), new BigInteger[] { rs[0], rs[1].add(BigInteger.ONE) }));
    }

    @Test
    public void hsmSignatureWithAnExternalKeyVerifiesInSoftware() {
        AsymmetricCipherKeyPair pair = softwarePair();
        BigInteger[] rs = sign((DSAPrivateKeyParameters) pair.getPrivate());
        DSASigner software = new DSASigner();
        software.init(false, pair.getPublic());
        assertTrue(software.verifySignature(DIGEST, rs[0], rs[1]));
        assertTrue(verify((DSAPublicKeyParameters) pair.getPublic(), rs));
    }

    @Test
    public void hsmSignatureWithExStructuresAboveTwoThousandBits() {
        // Keys of more than 2048 bits travel in the Ex structures; the size alone chooses them.
        AsymmetricCipherKeyPair pair = softwarePair();
        DSAPrivateKeyParameters privateKey = (DSAPrivateKeyParameters) pair.getPrivate();
        DSAPublicKeyParameters publicKey = (DSAPublicKeyParameters) pair.getPublic();
        BigInteger[] rs = sign(new DSAPrivateKeyParameters(3072, privateKey.getX(), privateKey.getParameters()));
        assertTrue(verify(new DSAPublicKeyParameters(3072, publicKey.getY(), publicKey.getParameters()), rs));
        assertTrue(verify(publicKey, rs));
    }

    @Test
    public void hsmSignatureWithASlotKey() {
        DSAHsmKeyPairGenerator generator = new DSAHsmKeyPairGenerator();
        // DSAHsmKeyPairGenerator reads only the strength: the packed index 3 (key 2, sign) in bits 16 and up.
        generator.init(new DSAKeyGenerationParameters(null, new DSAParameters(BigInteger.ONE, BigInteger.ONE, BigInteger.ONE)) {
            public int getStrength() {
                return 3 << 16;
            }
        });
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        BigInteger[] rs = sign((DSAPrivateKeyParameters) pair.getPrivate());
        assertTrue(verify((DSAPublicKeyParameters) pair.getPublic(), rs));
        DSAPublicKeyParameters external = (DSAPublicKeyParameters) pair.getPublic();
        DSASigner software = new DSASigner();
        software.init(false, new DSAPublicKeyParameters(external.getY(), external.getParameters()));
        assertTrue(software.verifySignature(DIGEST, rs[0], rs[1]));
    }
}
