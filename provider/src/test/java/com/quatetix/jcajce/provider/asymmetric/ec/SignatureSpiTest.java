/*
 * Checks the provider's EC Signature services (SHA256withECDSA, NONEwithECDSA, SHA256withECDDSA)
 * against Bouncy Castle and, where SunEC knows the curve, against SunEC, using slot keys, fresh
 * device keys and software keys. generate and verify are public static helpers that the DSA signer
 * test also imports. assertSignatures signs once per name and passes the same bytes to every
 * verifier. One of those verifiers uses a public key re-imported through another provider's
 * KeyFactory.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.crypto.params.ECKeyParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.After;
import org.junit.Test;

public class SignatureSpiTest {
    /**
     * SHA256withECDDSA is the one name that is never checked against SunEC.
     */
    private static final String[] NAMES = { "SHA256withECDSA", "NONEwithECDSA", "SHA256withECDDSA" };
    private final Provider provider = new SwxaProvider();
    private final Provider bc = new org.bouncycastle.jce.provider.BouncyCastleProvider();

    @After
    public void clearSsl() {
        System.clearProperty("QUATETIX.SSL");
    }

    /**
     * A pair of the provider's generator, initialised with a strength or a spec.
     */
    public static KeyPair generate(Provider provider, String algorithm, Object init) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);
        if (init instanceof Integer) {
            generator.initialize((Integer) init);
        } else {
            generator.initialize((java.security.spec.AlgorithmParameterSpec) init);
        }
        return generator.generateKeyPair();
    }

    /**
     * Returns verify's result; an exception such as one for malformed signature bytes propagates
     * instead of becoming false.
     */
    public static boolean verify(String name, Provider provider, PublicKey key, byte[] message, byte[] signature)
            throws Exception {
        Signature verifier = Signature.getInstance(name, provider);
        verifier.initVerify(key);
        verifier.update(message);
        return verifier.verify(signature);
    }

    /**
     * Every name signs with the pair's key and the signature verifies through the provider, with
     * plain Bouncy Castle, with SunEC where it has the curve, and through the provider with the
     * public key of another provider's key factory; a changed message fails.
     */
    private void assertSignatures(KeyPair pair, boolean sunEc) throws Exception {
        byte[] message = "message".getBytes("UTF-8");
        // Uses SunEC when it supports the curve, otherwise Bouncy Castle, because that factory
        // must decode the curve named in the encoding.
        PublicKey other = KeyFactory.getInstance("EC", sunEc ? Security.getProvider("SunEC") : bc)
                .generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
        for (String name : NAMES) {
            Signature signer = Signature.getInstance(name, provider);
            signer.initSign(pair.getPrivate());
            signer.update(message);
            byte[] signature = signer.sign();
            assertTrue(name, verify(name, provider, pair.getPublic(), message, signature));
            assertTrue(name, verify(name, bc, pair.getPublic(), message, signature));
            // SunEC is skipped for curves it lacks and for the DDSA name.
            if (sunEc && !name.contains("DDSA")) {
                assertTrue(name, verify(name, Security.getProvider("SunEC"), pair.getPublic(), message, signature));
            }
            assertTrue(name, verify(name, provider, other, message, signature));
            // The same signature over another message must fail.
            assertFalse(name, verify(name, provider, other, "other".getBytes("UTF-8"), signature));
        }
    }

    @Test
    public void slotAndHsmKeysSignOnTheHsm() throws Exception {
        KeyPair slot = generate(provider, "EC", 1 << 16);
        // slot key 1 is on secp256k1, which SunEC lacks
        assertSignatures(slot, false);
        // A fresh device key on prime256v1, a curve SunEC supports.
        assertSignatures(generate(provider, "EC", new ECHsmAlgorithmParameterSpec("prime256v1")), true);
        // Without the SSL property, a secp256k1 ECGenParameterSpec also goes to the device, and
        // SunEC cannot check it.
        assertSignatures(generate(provider, "EC", new ECGenParameterSpec("secp256k1")), false);
    }

    @Test
    public void softwareKeysSignInSoftwareWhileSslIsTrue() throws Exception {
        System.setProperty("QUATETIX.SSL", "TRUE");
        assertSignatures(generate(provider, "EC", new ECGenParameterSpec("prime256v1")), true);
    }

    @Test
    public void keyParametersWithAnOptypeKeepItAsTheKeyType() throws Exception {
        // Converting the JCA key gives an ECPublicKeyParameters whose Q and domain parameters are
        // reused below.
        ECPublicKeyParameters pub = (ECPublicKeyParameters) ECUtils.generatePublicKeyParameter(
                generate(provider, "EC", new ECGenParameterSpec("secp256k1")).getPublic());
        // With these constructors, the second argument after the host (2) is what getKeyType must
        // return, and getBits stays 0.
        for (ECKeyParameters key : new ECKeyParameters[] {
                new ECPrivateKeyParameters("127.0.0.1", 2, 1, BigInteger.ONE, pub.getParameters()),
                new ECPublicKeyParameters("127.0.0.1", 2, 1, pub.getQ(), pub.getParameters()) }) {
            assertEquals(2, key.getKeyType());
            assertEquals(0, key.getBits());
        }
    }
}
