/*
 * Exercises the provider's DSA KeyPairGenerator and KeyFactory. Generation takes three routes: a
 * DSAHsmAlgorithmParameterSpec with a size makes a fresh device pair with key index 0; a spec with
 * an index and key type, or a packed strength, selects an existing slot key; and a plain size with
 * QUATETIX.SSL set to TRUE gives a software pair on the configured default parameters. The factory
 * test checks that key size comes from P, that X.509 encodings round-trip, and that an
 * HsmPKCS8EncodedKeySpec carries the slot index, key type and host into the private key.
 */
package com.quatetix.jcajce.provider.asymmetric.dsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.jcajce.provider.hsm.HsmPKCS8EncodedKeySpec;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.After;
import org.junit.Test;

public class DsaKeyPairGeneratorAndFactoryTest {
    private final Provider provider = new SwxaProvider();

    @After
    public void clearSsl() {
        System.clearProperty("QUATETIX.SSL");
    }

    @Test
    public void hsmMakesANewPairOfTheGivenSize() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", provider);
        generator.initialize(new DSAHsmAlgorithmParameterSpec(1024));
        KeyPair pair = generator.generateKeyPair();
        SwJCEDSAPublicKey publicKey = (SwJCEDSAPublicKey) pair.getPublic();
        SwJCEDSAPrivateKey privateKey = (SwJCEDSAPrivateKey) pair.getPrivate();
        assertEquals(1024, publicKey.getBits());
        // Index 0 marks a pair that is not tied to a device slot.
        assertEquals(0, privateKey.getKeyIndex());
        // Checks that y = g^x mod p, so X is the real private exponent of this pair and not a slot
        // reference.
        assertEquals(publicKey.getY(), publicKey.getParams().getG().modPow(privateKey.getX(), publicKey.getParams().getP()));
        // toString must not print X's decimal digits.
        assertFalse(privateKey.toString(), privateKey.toString().contains(privateKey.getX().toString()));
    }

    @Test
    public void slotKeyByIndexSpecOrPackedStrength() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", provider);
        generator.initialize(new DSAHsmAlgorithmParameterSpec(2, 1));
        KeyPair pair = generator.generateKeyPair();
        SwJCEDSAPrivateKey privateKey = (SwJCEDSAPrivateKey) pair.getPrivate();
        assertEquals(2, privateKey.getKeyIndex());
        assertEquals(1, privateKey.getKeyType());
        // For a slot pair X holds the packed index 3 (slot 2, key type 1), not a secret exponent.
        assertEquals(BigInteger.valueOf(3), privateKey.getX());
        assertEquals(2, ((SwJCEDSAPublicKey) pair.getPublic()).getKeyIndex());

        // 3 << 16 puts the same packed index 3 into the strength's upper bits, so the same slot
        // key comes back and the public keys compare equal.
        generator.initialize(3 << 16);
        assertEquals(pair.getPublic(), generator.generateKeyPair().getPublic());
    }

    @Test
    public void softwarePairWhileSslIsTrue() throws Exception {
        System.setProperty("QUATETIX.SSL", "TRUE");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", provider);
        generator.initialize(1024);
        DSAParameterSpec defaults = SwxaProvider.CONFIGURATION.getDSADefaultParameters(1024);
        SwJCEDSAPublicKey publicKey = (SwJCEDSAPublicKey) generator.generateKeyPair().getPublic();
        // The software pair must use P from the configuration's 1024-bit defaults.
        assertEquals(defaults.getP(), publicKey.getParams().getP());
        assertEquals(0, publicKey.getKeyIndex());
    }

    @Test
    public void factoryReadsSpecsAndEncodingsWithBitsFromP() throws Exception {
        KeyFactory factory = KeyFactory.getInstance("DSA", provider);
        DSAParameterSpec params = SwxaProvider.CONFIGURATION.getDSADefaultParameters(1024);
        // A G of 2 bits: the size must come from P.
        SwJCEDSAPublicKey publicKey = (SwJCEDSAPublicKey) factory.generatePublic(
                new DSAPublicKeySpec(BigInteger.TEN, params.getP(), params.getQ(), BigInteger.valueOf(2)));
        // With a 1024-bit P this gives 1024 even though Y is 10 and G is 2.
        assertEquals(1024, publicKey.getBits());
        SwJCEDSAPublicKey decoded = (SwJCEDSAPublicKey) factory.generatePublic(
                new X509EncodedKeySpec(publicKey.getEncoded()));
        // The decoded key must equal the original and recompute 1024 bits from the decoded P.
        assertEquals(publicKey, decoded);
        assertEquals(1024, decoded.getBits());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", provider);
        generator.initialize(new DSAHsmAlgorithmParameterSpec(2, 1));
        // The PKCS#8 bytes of a slot private key, together with a host string, must restore slot
        // index 2 and key type 1 and attach that host.
        SwJCEDSAPrivateKey slotKey = (SwJCEDSAPrivateKey) factory.generatePrivate(
                new HsmPKCS8EncodedKeySpec(generator.generateKeyPair().getPrivate().getEncoded(), "127.0.0.1"));
        assertEquals(2, slotKey.getKeyIndex());
        assertEquals(1, slotKey.getKeyType());
        assertEquals("127.0.0.1", slotKey.getHsmIP());
        // Translating the provider's own key must keep the provider's private key class.
        assertTrue(factory.translateKey(slotKey) instanceof SwJCEDSAPrivateKey);
    }
}
