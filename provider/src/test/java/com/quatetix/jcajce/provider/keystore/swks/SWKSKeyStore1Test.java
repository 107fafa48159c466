/*
 * Exercises the read-only device key stores "SWKS1" and "SWKSHSM", which load with no stream and
 * no password. The provider is added to Security once, before any test, and looked up by the name
 * "SwxaJCE"; every test shares that instance. The tests check the entry count and aliases, SM2
 * entries with self-signed SM3withSM2 certificates whose key pair signs and verifies, certificate
 * verification both with and without a provider named, and that both store types refuse to add or
 * delete entries.
 */
package com.quatetix.jcajce.provider.keystore.swks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.jce.provider.SwxaProvider;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

public class SWKSKeyStore1Test {
    private static Provider provider;

    @BeforeClass
    public static void addProvider() {
        // Registration has to come first, because getProvider returns null for a name that is not
        // installed. The tests that call verify without naming a provider also depend on this
        // registration.
        Security.addProvider(new SwxaProvider());
        provider = Security.getProvider("SwxaJCE");
    }

    @Test
    public void swks1ListsTheDeviceKeysWithSelfSignedCertificates() throws Exception {
        KeyStore store = KeyStore.getInstance("SWKS1", provider);
        // Loading with no stream does not leave the store empty: the next check expects twelve
        // entries.
        store.load(null, null);
        assertEquals(12, store.size());
        for (String alias : new String[] { "RSAKey1", "SM2Key4", "SM4Key2" }) {
            assertTrue(alias, store.isKeyEntry(alias));
        }
        assertEquals("SM4", store.getKey("SM4Key2", null).getAlgorithm());
        // KeyStore.getKey returns null for an unknown alias rather than throwing.
        assertNull(store.getKey("nothing", null));

        PrivateKey sm2 = (PrivateKey) store.getKey("SM2Key1", null);
        X509Certificate cert = (X509Certificate) store.getCertificate("SM2Key1");
        assertEquals("SM3WITHSM2", cert.getSigAlgName().toUpperCase());
        // Verifying with the certificate's own public key shows that it is self-signed.
        cert.verify(cert.getPublicKey(), provider);
        assertEquals("SM2Key1", store.getCertificateAlias(cert));
        byte[] text = "signed with a key from the store".getBytes("UTF-8");
        // Signing with the stored private key and verifying with the certificate's public key
        // shows that the entry's key and certificate belong to one pair.
        Signature signer = Signature.getInstance("SM3WithSM2", provider);
        signer.initSign(sm2);
        signer.update(text);
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance("SM3WithSM2", provider);
        verifier.initVerify(cert.getPublicKey());
        verifier.update(text);
        assertTrue(verifier.verify(signature));
    }

    @Test
    public void sm2CertificatesVerifyWithNoProviderNamed() throws Exception {
        KeyStore store = KeyStore.getInstance("SWKS1", provider);
        store.load(null, null);
        X509Certificate cert1 = (X509Certificate) store.getCertificate("SM2Key1");
        X509Certificate cert2 = (X509Certificate) store.getCertificate("SM2Key2");
        // With no provider argument, the JCA searches the installed providers for an SM3withSM2
        // verifier, which is why the provider is registered in addProvider.
        cert1.verify(cert1.getPublicKey());
        cert2.verify(cert2.getPublicKey());
        cert1.verify(cert1.getPublicKey(), provider.getName());
        try {
            // X509Certificate.verify reports a signature that does not match by throwing
            // SignatureException, so a quiet return here fails the test.
            cert1.verify(cert2.getPublicKey());
            fail("another key must not verify");
        } catch (SignatureException expected) {
        }
    }

    @Test
    public void swks1AndSwkshsmRefuseChanges() throws Exception {
        for (String type : new String[] { "SWKS1", "SWKSHSM" }) {
            KeyStore store = KeyStore.getInstance(type, provider);
            store.load(null, null);
            // The key added under a new alias is taken from the store itself, so a refusal cannot
            // come from an unsupported key type.
            Key key = store.getKey("SM4Key1", null);
            try {
                store.setKeyEntry("other", key, null, null);
                fail(type + " must refuse a new key");
            } catch (KeyStoreException expected) {
            }
            try {
                store.deleteEntry("SM4Key1");
                fail(type + " must refuse a delete");
            } catch (KeyStoreException expected) {
            }
        }
    }
}
