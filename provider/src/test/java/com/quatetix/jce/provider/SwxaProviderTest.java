/*
 * Checks the provider through the JCA. It is registered once before any test and found again by
 * the name "SwxaJCE". The tests then check its class, its info string and a chosen name, check
 * that key generators resolve under plain, ".HSM" and OID names, and check that registering an
 * algorithm key a second time fails.
 */
package com.quatetix.jce.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quatetix.Version;
import com.quatetix.asn1.nist.NISTObjectIdentifiers;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;

import java.security.Provider;
import java.security.Security;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class SwxaProviderTest {
    private static Provider provider;

    @BeforeClass
    public static void addProvider() {
        Security.addProvider(new SwxaProvider());
        // Security.getProvider gives null for a name that is not installed, so a wrong name here
        // makes each test that uses provider fail.
        provider = Security.getProvider("SwxaJCE");
    }

    @Test
    public void registersUnderItsNameWithTheBannerAsInfo() {
        assertEquals(SwxaProvider.class, provider.getClass());
        assertEquals(Version.getVersion(), provider.getInfo());
        assertEquals("Other", new SwxaProvider("Other", null).getName());
    }

    @Test
    public void hsmEntriesResolveUnderPlainAndHsmNames() throws Exception {
        SecretKey sm4 = KeyGenerator.getInstance("SM4", provider).generateKey();
        assertEquals("SM4", sm4.getAlgorithm());
        assertEquals(16, sm4.getEncoded().length);
        assertSame(HsmSecretKeySpec.class, KeyGenerator.getInstance("SM4.HSM", provider).generateKey().getClass());

        // HsmKeyGenerator.Mappings aliases the AES OIDs to "AES.HSM".
        KeyGenerator aes = KeyGenerator.getInstance(NISTObjectIdentifiers.id_aes128_CBC.getId(), provider);
        assertEquals("AES", aes.generateKey().getAlgorithm());
        assertEquals("DESede", KeyGenerator.getInstance("3DES", provider).generateKey().getAlgorithm());
    }

    @Test(expected = IllegalStateException.class)
    public void addAlgorithmRejectsADuplicateKey() {
        // A fresh provider already maps "KeyGenerator.SM4", so this test passes only if the call
        // throws IllegalStateException.
        new SwxaProvider().addAlgorithm("KeyGenerator.SM4", "other.Class");
    }
}
