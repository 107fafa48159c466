package com.quatetix.jcajce.provider.keystore.swks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.asn1.x509.X509Name;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;

public class SWKSKeyStoreTest {
    private static final char[] PASSWORD = "store-password".toCharArray();

    private final Provider provider = new SwxaProvider();

    @Test
    public void swksSavesEntriesUnderAPasswordAndLoadsThemBack() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
        X509Certificate cert = selfSigned(pair);
        SecretKey sm4 = KeyGenerator.getInstance("SM4", provider).generateKey();

        KeyStore store = KeyStore.getInstance("SWKS", provider);
        store.load(null, null);
        store.setKeyEntry("rsa", pair.getPrivate(), PASSWORD, new Certificate[] { cert });
        store.setCertificateEntry("trusted", cert);
        store.setKeyEntry("sm4", sm4, PASSWORD, null);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        store.store(saved, PASSWORD);

        KeyStore loaded = KeyStore.getInstance("SWKS", provider);
        loaded.load(new ByteArrayInputStream(saved.toByteArray()), PASSWORD);
        assertEquals(3, loaded.size());
        assertArrayEquals(pair.getPrivate().getEncoded(), loaded.getKey("rsa", PASSWORD).getEncoded());
        assertEquals(cert, loaded.getCertificateChain("rsa")[0]);
        assertTrue(loaded.isCertificateEntry("trusted"));
        assertArrayEquals(sm4.getEncoded(), loaded.getKey("sm4", PASSWORD).getEncoded());

        try {
            KeyStore.getInstance("SWKS", provider).load(new ByteArrayInputStream(saved.toByteArray()), "wrong".toCharArray());
            fail("a wrong password must be refused");
        } catch (IOException expected) {
        }
    }

    static X509Certificate selfSigned(KeyPair pair) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setIssuerDN(new X509Name("CN=TEST"));
        generator.setSubjectDN(new X509Name("CN=TEST"));
        generator.setNotBefore(new Date());
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setSerialNumber(BigInteger.ONE);
        generator.setSignatureAlgorithm("SHA256WithRSA");
        generator.setPublicKey(pair.getPublic());
        return generator.generate(pair.getPrivate());
    }
}
