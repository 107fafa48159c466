/*
 * Checks that the provider's RSA key pair generator makes consistent key pairs on the default HSM
 * path, and on the software path when the QUATETIX.SSL system property is TRUE. Each test gets a
 * generator through the JCA, initializes it with a strength and checks the result with
 * assertPairMatches. The engine field on the cast generator shows which backend served the
 * request. A strength of 3 << 16 (196608) yields a fixed 2048-bit key rather than a key of that
 * size, and yields it again in software mode.
 */
package com.quatetix.jcajce.provider.asymmetric.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.crypto.generators.RSAHsmKeyPairGenerator;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.After;
import org.junit.Test;

public class RsaKeyPairGeneratorSpiTest {
    private final Provider provider = new SwxaProvider();

    /**
     * Runs after every test, so a TRUE left by one test cannot move later tests onto the software
     * path.
     */
    @After
    public void clearSsl() {
        System.clearProperty("QUATETIX.SSL");
    }

    /**
     * Checks that the modulus has the requested bit length, equals p times q and matches the
     * public key. It then raises 123456789 to e and the result to d, modulo n, which gives back
     * the input only if the exponents are inverse.
     */
    private static void assertPairMatches(KeyPair pair, int bits) {
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) pair.getPrivate();
        assertEquals(bits, privateKey.getModulus().bitLength());
        assertEquals(privateKey.getModulus(), privateKey.getPrimeP().multiply(privateKey.getPrimeQ()));
        assertEquals(((RSAPublicKey) pair.getPublic()).getModulus(), privateKey.getModulus());
        BigInteger m = BigInteger.valueOf(123456789);
        assertEquals(m, m.modPow(privateKey.getPublicExponent(), privateKey.getModulus())
                .modPow(privateKey.getPrivateExponent(), privateKey.getModulus()));
    }

    @Test
    public void hsmMakesANewPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", provider);
        generator.initialize(1024);
        assertPairMatches(generator.generateKeyPair(), 1024);
        // engine reveals which backend generated the pair; here it must be the HSM generator.
        assertTrue(((KeyPairGeneratorSpi) generator).engine instanceof RSAHsmKeyPairGenerator);
    }

    @Test
    public void softwarePairWhileSslIsTrue() throws Exception {
        // Set before getInstance and initialize so the generator picks the software engine.
        System.setProperty("QUATETIX.SSL", "TRUE");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", provider);
        generator.initialize(1024);
        assertFalse(((KeyPairGeneratorSpi) generator).engine instanceof RSAHsmKeyPairGenerator);
        assertPairMatches(generator.generateKeyPair(), 1024);
    }

    @Test
    public void packedIndexStrengthNamesTheSlotKeyEvenInSoftwareMode() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", provider);
        // 3 << 16 is 196608; instead of a key that size, the test expects a 2048-bit key whose
        // private exponent is 3.
        generator.initialize(3 << 16);
        KeyPair pair = generator.generateKeyPair();
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) pair.getPrivate();
        assertEquals(2048, privateKey.getModulus().bitLength());
        assertEquals(BigInteger.valueOf(3), privateKey.getPrivateExponent());

        // Re-initializing with the same packed value after switching to software must return the
        // same public key.
        System.setProperty("QUATETIX.SSL", "TRUE");
        generator.initialize(3 << 16);
        assertEquals(pair.getPublic(), generator.generateKeyPair().getPublic());
    }
}
