/*
 * Checks that DSA keys from the provider sign through the provider's Signature services and that
 * the signatures interoperate with the platform's SUN provider. It covers three kinds of key: a
 * slot key chosen by a packed strength, a fresh device key, and a software key made while
 * QUATETIX.SSL is TRUE. assertSignatures re-imports each public key through SUN's KeyFactory, so
 * verification runs with both providers' key classes. The @After hook clears QUATETIX.SSL so one
 * test's setting cannot reach later tests in the same JVM.
 */
package com.quatetix.jcajce.provider.asymmetric.dsa;

import static com.quatetix.jcajce.provider.asymmetric.ec.SignatureSpiTest.generate;
import static com.quatetix.jcajce.provider.asymmetric.ec.SignatureSpiTest.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.crypto.params.DSAKeyParameters;
import com.quatetix.crypto.params.DSAParameters;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;
import com.quatetix.crypto.params.DSAPublicKeyParameters;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.junit.After;
import org.junit.Test;

public class DSASignerTest {
    private final Provider provider = new SwxaProvider();
    private final Provider sun = Security.getProvider("SUN");

    @After
    public void clearSsl() {
        System.clearProperty("QUATETIX.SSL");
    }

    /**
     * SHA256withDSA and DSA sign with the pair's key; SUN's DSA verifies, and so does the provider
     * with the pair's public key and with SUN's; a changed message fails.
     */
    private void assertSignatures(KeyPair pair) throws Exception {
        byte[] message = "message".getBytes("UTF-8");
        PublicKey sunKey = KeyFactory.getInstance("DSA", sun)
                .generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
        for (String name : new String[] { "SHA256withDSA", "DSA" }) {
            Signature signer = Signature.getInstance(name, provider);
            signer.initSign(pair.getPrivate());
            signer.update(message);
            // The same signature bytes feed all four checks below.
            byte[] signature = signer.sign();
            assertTrue(name, verify(name, sun, sunKey, message, signature));
            assertTrue(name, verify(name, provider, pair.getPublic(), message, signature));
            assertTrue(name, verify(name, provider, sunKey, message, signature));
            // The same signature over a different message must fail, so a verifier that always
            // returned true would be caught here.
            assertFalse(name, verify(name, provider, sunKey, "other".getBytes("UTF-8"), signature));
        }
    }

    @Test
    public void slotAndHsmKeysSignOnTheHsm() throws Exception {
        // 1 << 16 goes to initialize(int) as a packed slot selector, with packed index 1 in the
        // upper bits, not as a bit length.
        KeyPair slot = generate(provider, "DSA", 1 << 16);
        assertSignatures(slot);
        assertSignatures(generate(provider, "DSA", new DSAHsmAlgorithmParameterSpec(2048)));
    }

    @Test
    public void softwareKeysSignInSoftwareWhileSslIsTrue() throws Exception {
        // The property must be set before generation so the generator takes the software path;
        // clearSsl removes it afterwards.
        System.setProperty("QUATETIX.SSL", "TRUE");
        assertSignatures(generate(provider, "DSA", 2048));
    }

    @Test
    public void keyParametersOfAnHsmAddressAndIndexNameTheSlot() {
        // P = 2^2047 has bit length 2048, which is what getBits must report; the values of Q and G
        // play no part in the size.
        DSAParameters params = new DSAParameters(BigInteger.ONE.shiftLeft(2047), BigInteger.TEN, BigInteger.ONE);
        // The private and public constructors both take a host string and slot 2 and must report
        // the same index and size.
        for (DSAKeyParameters key : new DSAKeyParameters[] {
                new DSAPrivateKeyParameters("127.0.0.1", 2, BigInteger.ONE, params),
                new DSAPublicKeyParameters("127.0.0.1", 2, BigInteger.ONE, params) }) {
            assertEquals(2, key.getKeyIndex());
            assertEquals(2048, key.getBits());
        }
    }
}
