/*
 * Checks that SwECDHBasicAgreement reaches the same secret from both sides when one key sits in a
 * device slot and the other is a fresh K1-256 pair, and that the software ECDHBasicAgreement
 * agrees with it. agree inits with one side's private key and computes against the other side's
 * public key.
 */
package com.quatetix.crypto.agreement;

import static org.junit.Assert.assertEquals;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.generators.ECHsmKeyPairGenerator;
import com.quatetix.crypto.params.ECKeyGenerationParameters;
import com.quatetix.jcajce.provider.asymmetric.ec.ECUtils;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.Test;

public class SwECDHBasicAgreementTest {

    private static BigInteger agree(AsymmetricCipherKeyPair mine, AsymmetricCipherKeyPair theirs) throws Exception {
        SwECDHBasicAgreement agreement = new SwECDHBasicAgreement();
        agreement.init(mine.getPrivate());
        return agreement.calculateAgreement(theirs.getPublic());
    }

    @Test
    public void slotKeyAndExternalKeyReachTheSameSecret() throws Exception {
        ECHsmKeyPairGenerator generator = new ECHsmKeyPairGenerator();
        // The first pair refers to a key held in a device slot; the generator is then
        // reinitialised to make external K1-256 pairs.
        generator.init(new ECKeyGenerationParameters(new HsmKeyParameter(1, 2)));
        AsymmetricCipherKeyPair slot = generator.generateKeyPair();
        generator.init(new ECKeyGenerationParameters("K1-256", ECUtils.getECDomainParametersFromName("K1-256"),
                new SecureRandom()));
        // Half of all secrets have their top bit set, so 16 pairs show a secret read as signed.
        for (int i = 0; i < 16; i++) {
            AsymmetricCipherKeyPair external = generator.generateKeyPair();
            BigInteger secret = agree(external, slot);
            // Swapping roles, slot private with external public, must give the same secret.
            assertEquals(secret, agree(slot, external));

            ECDHBasicAgreement software = new ECDHBasicAgreement();
            software.init(external.getPrivate());
            // The software agreement computed from the external private key must match the device
            // result.
            assertEquals(software.calculateAgreement(slot.getPublic()), secret);
        }
    }
}
