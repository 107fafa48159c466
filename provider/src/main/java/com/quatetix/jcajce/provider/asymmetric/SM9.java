/*
 * Registers the SM9 services: separate key pair generators and key factories for master and user
 * keys, one Signature and one Cipher. Each is mapped to an SPI class under PREFIX, and the sm9_1
 * and sm9_3 identifiers are added as aliases of the signature and the cipher.
 */
package com.quatetix.jcajce.provider.asymmetric;

import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import com.quatetix.jcajce.provider.util.AsymmetricAlgorithmProvider;

public class SM9
{
    private static final String PREFIX = "com.quatetix.jcajce.provider.asymmetric.sm9.";

    public static class Mappings
        extends AsymmetricAlgorithmProvider
    {
        public Mappings()
        {
        }

        @Override
        public void configure(ConfigurableProvider provider)
        {
        	// Master and user keys use distinct service names, so callers must ask for SM9-Master
        	// or SM9-User explicitly.
        	provider.addAlgorithm("KeyPairGenerator.SM9-Master", PREFIX + "SM9MasterKeyPairGeneratorSpi");
        	provider.addAlgorithm("KeyPairGenerator.SM9-User", PREFIX + "SM9UserKeyPairGeneratorSpi");
        	provider.addAlgorithm("KeyFactory.SM9-Master", PREFIX + "SM9MasterKeyFactorySpi");
        	provider.addAlgorithm("KeyFactory.SM9-User", PREFIX + "SM9UserKeyFactorySpi");
        	provider.addAlgorithm("Signature.SM9", PREFIX + "SM9SignatureSpi");
            provider.addAlgorithm("Alg.Alias.Signature." + GBObjectIdentifiers.sm9_1, "SM9");
        	provider.addAlgorithm("Cipher.SM9", PREFIX + "SM9CipherSpi");
        	provider.addAlgorithm("Alg.Alias.Cipher." + GBObjectIdentifiers.sm9_3, "SM9");
        }
    }
}
