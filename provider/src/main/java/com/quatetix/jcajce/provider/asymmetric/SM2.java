/*
 * Registers the provider's SM2 services (key factory, key pair generator, signatures, key
 * agreement and cipher), each mapping a JCA service name to an SPI class name under PREFIX.
 * configure is the only entry point. It adds primary entries with addAlgorithm, points Alg.Alias
 * entries at those primary names, and hands one KeyFactorySpi to registerOid for four SM2 object
 * identifiers.
 */
package com.quatetix.jcajce.provider.asymmetric;

import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.jcajce.provider.asymmetric.sm2.KeyFactorySpi;
import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import com.quatetix.jcajce.provider.util.AsymmetricAlgorithmProvider;
import com.quatetix.jcajce.provider.util.AsymmetricKeyInfoConverter;

public class SM2
{
    /**
     * Every SPI class name below is built from this package string; the names are plain strings,
     * so a misspelt suffix is not caught by this code.
     */
    private static final String PREFIX = "com.quatetix.jcajce.provider.asymmetric.sm2.";

    public static class Mappings
        extends AsymmetricAlgorithmProvider
    {
        public Mappings()
        {
        }

        @Override
        public void configure(ConfigurableProvider provider)
        {
            provider.addAlgorithm("KeyFactory.SM2", PREFIX + "KeyFactorySpi");
            provider.addAlgorithm("KeyPairGenerator.SM2", PREFIX + "KeyPairGeneratorSpi");

            // One KeyFactorySpi instance is shared as the AsymmetricKeyInfoConverter for all four
            // identifiers registered next.
            AsymmetricKeyInfoConverter keyFact = new KeyFactorySpi();

            registerOid(provider, GBObjectIdentifiers.sm2, "SM2", keyFact);
            registerOid(provider, GBObjectIdentifiers.sm2_1, "SM2", keyFact);
            registerOid(provider, GBObjectIdentifiers.sm2_2, "SM2", keyFact);
            registerOid(provider, GBObjectIdentifiers.sm2_3, "SM2", keyFact);

            //
            // Signature
            //
            provider.addAlgorithm("Signature.SM2", PREFIX + "DigestSignatureSpi$noneSM2");

            // An alias must name an existing primary entry: SM2Encryption resolves to
            // Signature.SM2 and so to the DigestSignatureSpi$noneSM2 class.
            provider.addAlgorithm("Alg.Alias.Signature.SM2Encryption", "SM2");

            provider.addAlgorithm("Signature.SM3WithSM2", PREFIX + "DigestSignatureSpi$SM3WithSM2Encryption");
            // Lets the dotted object identifier string select the same SM3WithSM2 implementation.
            provider.addAlgorithm("Alg.Alias.Signature.1.2.156.10197.1.501", "SM3WithSM2");

            // A separate implementation from SM3WithSM2; besides its own name, only the
            // SM3WithoutKeyWithSM2Encryption alias reaches it.
            provider.addAlgorithm("Signature.SM3WithoutKeyWithSM2", PREFIX + "DigestSignatureSpi$SM3WithoutKeyWithSM2Encryption");
            provider.addAlgorithm("Alg.Alias.Signature.SM3WithoutKeyWithSM2Encryption", "SM3WithoutKeyWithSM2");
            
            provider.addAlgorithm("Alg.Alias.Signature.SM3WithSM2Encryption", "SM3WithSM2");
            // SM3WithSM2Encryption and SM3WithKeyWithSM2 both resolve to SM3WithSM2, not to the
            // SM3WithoutKeyWithSM2 entry above.
            provider.addAlgorithm("Alg.Alias.Signature.SM3WithKeyWithSM2", "SM3WithSM2");

            // Each digest-plus-SM2 pairing is its own nested class of DigestSignatureSpi; the
            // three RIPEMD entries get no short alias below.
            provider.addAlgorithm("Signature.MD2WithSM2Encryption", PREFIX + "DigestSignatureSpi$MD2WithSM2Encryption");
            provider.addAlgorithm("Signature.MD4WithSM2Encryption", PREFIX + "DigestSignatureSpi$MD4WithSM2Encryption");
            provider.addAlgorithm("Signature.MD5WithSM2Encryption", PREFIX + "DigestSignatureSpi$MD5WithSM2Encryption");
            provider.addAlgorithm("Signature.SHA1WithSM2Encryption", PREFIX + "DigestSignatureSpi$SHA1WithSM2Encryption");
            provider.addAlgorithm("Signature.SHA224WithSM2Encryption", PREFIX + "DigestSignatureSpi$SHA224WithSM2Encryption");
            provider.addAlgorithm("Signature.SHA256WithSM2Encryption", PREFIX + "DigestSignatureSpi$SHA256WithSM2Encryption");
            provider.addAlgorithm("Signature.SHA384WithSM2Encryption", PREFIX + "DigestSignatureSpi$SHA384WithSM2Encryption");
            provider.addAlgorithm("Signature.SHA512WithSM2Encryption", PREFIX + "DigestSignatureSpi$SHA512WithSM2Encryption");
            provider.addAlgorithm("Signature.RIPEMD160WithSM2Encryption", PREFIX + "DigestSignatureSpi$RIPEMD160WithSM2Encryption");
            provider.addAlgorithm("Signature.RIPEMD128WithSM2Encryption", PREFIX + "DigestSignatureSpi$RIPEMD128WithSM2Encryption");
            provider.addAlgorithm("Signature.RIPEMD256WithSM2Encryption", PREFIX + "DigestSignatureSpi$RIPEMD256WithSM2Encryption");

            provider.addAlgorithm("Alg.Alias.Signature.MD2WithSM2", "MD2WithSM2Encryption");
            provider.addAlgorithm("Alg.Alias.Signature.MD4WithSM2", "MD4WithSM2Encryption");
            provider.addAlgorithm("Alg.Alias.Signature.MD5WithSM2", "MD5WithSM2Encryption");

            // SHA1/SM2 and SHA1WithSM2 both lead to SHA1WithSM2Encryption and from there to its
            // DigestSignatureSpi class.
            provider.addAlgorithm("Alg.Alias.Signature.SHA1/SM2", "SHA1WithSM2Encryption");
            provider.addAlgorithm("Alg.Alias.Signature.SHA1WithSM2", "SHA1WithSM2Encryption");

            provider.addAlgorithm("Alg.Alias.Signature.SHA224WithSM2", "SHA224WithSM2Encryption");

            provider.addAlgorithm("Alg.Alias.Signature.SHA256WithSM2", "SHA256WithSM2Encryption");

            provider.addAlgorithm("Alg.Alias.Signature.SHA384WithSM2", "SHA384WithSM2Encryption");

            provider.addAlgorithm("Alg.Alias.Signature.SHA512WithSM2", "SHA512WithSM2Encryption");

            //
            // Key Agreement
            //
            provider.addAlgorithm("KeyAgreement.SM2", PREFIX + "JCESM2KeyAgreement");

            //
            // Public Key Encryption
            //
            provider.addAlgorithm("Cipher.SM2", PREFIX + "CipherSpi$SM2");

            // The cipher is also reachable under the string form of the sm2 identifier, registered
            // as a primary entry with the same class rather than as an alias.
            provider.addAlgorithm("Cipher." + GBObjectIdentifiers.sm2, PREFIX + "CipherSpi$SM2");
        }
    }
}
