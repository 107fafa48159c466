/*
 * Checks the password-protected "SWKS" key store through a save-and-load round trip. Entries are
 * set in an empty store, written to a byte stream with store(), and read into a fresh instance by
 * reloaded() using the same password. The first test mixes an RSA private key with its chain, a
 * trusted certificate and an SM4 secret key, and also checks that a wrong password is refused. The
 * second checks that an SM2 private key read back still signs, verified both by this provider and
 * by a Bouncy Castle check. selfSigned builds the one-day certificates used as chains.
 */
package com.quatetix.jcajce.provider.keystore.swks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.asn1.x509.X509Name;
import com.quatetix.jcajce.provider.asymmetric.sm2.SM2ProviderTest;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;

public class SWKSKeyStoreTest {
    private static final char[] PASSWORD = "store-password".toCharArray();

    /**
     * The provider is passed directly to each getInstance call and is never added to Security.
     */
    private final Provider provider = new SwxaProvider();

    @Test
    public void swksSavesEntriesUnderAPasswordAndLoadsThemBack() throws Exception {
        // The RSA pair comes from the JDK's SunRsaSign provider, so the store must accept a key
        // that another provider created.
        KeyPair pair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
        X509Certificate cert = selfSigned(pair, "SHA256WithRSA");
        SecretKey sm4 = KeyGenerator.getInstance("SM4", provider).generateKey();

        KeyStore store = KeyStore.getInstance("SWKS", provider);
        store.load(null, null);
        store.setKeyEntry("rsa", pair.getPrivate(), PASSWORD, new Certificate[] { cert });
        store.setCertificateEntry("trusted", cert);
        // A secret-key entry needs no certificate chain, so null is passed.
        store.setKeyEntry("sm4", sm4, PASSWORD, null);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The store password is the same one the entries were set with, and reloaded uses it both
        // to open the store and to read each key.
        store.store(saved, PASSWORD);

        KeyStore loaded = reloaded(saved);
        // The three aliases are rsa, trusted and sm4.
        assertEquals(3, loaded.size());
        // The encodings are compared, which checks that the key bytes survived the round trip.
        assertArrayEquals(pair.getPrivate().getEncoded(), loaded.getKey("rsa", PASSWORD).getEncoded());
        assertEquals(cert, loaded.getCertificateChain("rsa")[0]);
        assertTrue(loaded.isCertificateEntry("trusted"));
        assertArrayEquals(sm4.getEncoded(), loaded.getKey("sm4", PASSWORD).getEncoded());

        try {
            // KeyStore.load reports a wrong password as an IOException.
            KeyStore.getInstance("SWKS", provider).load(new ByteArrayInputStream(saved.toByteArray()), "wrong".toCharArray());
            fail("a wrong password must be refused");
        } catch (IOException expected) {
        }
    }

    @Test
    public void anSM2KeyReadBackFromSwksSigns() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("SM2", provider).generateKeyPair();
        KeyStore store = KeyStore.getInstance("SWKS", provider);
        store.load(null, null);
        store.setKeyEntry("leaf", pair.getPrivate(), PASSWORD, new Certificate[] { selfSigned(pair, "SM3WithSM2") });
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        store.store(saved, PASSWORD);

        KeyStore loaded = reloaded(saved);
        byte[] text = "signed with a key read back".getBytes("UTF-8");
        Signature signer = Signature.getInstance("SM3WithSM2", provider);
        signer.initSign((PrivateKey) loaded.getKey("leaf", PASSWORD));
        signer.update(text);
        byte[] signature = signer.sign();
        // The public key is taken from the reloaded chain, so this also checks that the
        // certificate came back intact.
        PublicKey certKey = loaded.getCertificateChain("leaf")[0].getPublicKey();
        Signature verifier = Signature.getInstance("SM3WithSM2", provider);
        verifier.initVerify(certKey);
        verifier.update(text);
        assertTrue(verifier.verify(signature));
        // A second, independent SM2 implementation must also accept the signature.
        assertTrue(SM2ProviderTest.bouncyCastleVerifies(certKey, text, signature));
    }

    private KeyStore reloaded(ByteArrayOutputStream saved) throws Exception {
        KeyStore loaded = KeyStore.getInstance("SWKS", provider);
        loaded.load(new ByteArrayInputStream(saved.toByteArray()), PASSWORD);
        return loaded;
    }

    /**
     * Issuer and subject are the same name, the serial is 1, and the validity runs from now for
     * 86400000 ms, which is 24 hours. The certificate is signed with the pair's own private key
     * using the given algorithm. It is static and package-private so other tests can use it.
     */
    static X509Certificate selfSigned(KeyPair pair, String algorithm) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setIssuerDN(new X509Name("CN=TEST"));
        generator.setSubjectDN(new X509Name("CN=TEST"));
        generator.setNotBefore(new Date());
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setSerialNumber(BigInteger.ONE);
        generator.setSignatureAlgorithm(algorithm);
        generator.setPublicKey(pair.getPublic());
        return generator.generate(pair.getPrivate());
    }
}
