/*
 * Maps signature names to OIDs and builds their AlgorithmIdentifiers, leaving out the parameters
 * for DSA, ECDSA and SM2 and using an explicit NULL for RSA. Signing DER-encodes an ASN.1 object
 * and feeds it to a Signature, taken from the default provider order or from a named provider.
 * Engine classes are found by reading a provider's "Type.ALG" properties and following any
 * "Alg.Alias." entries, either in one given provider or across the installed providers in order.
 * The two tables are filled once in the static initializer and only read afterwards.
 */
package com.quatetix.x509;

import com.quatetix.asn1.ASN1Encodable;
import com.quatetix.asn1.ASN1Encoding;
import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.DERNull;
import com.quatetix.asn1.gm.GMObjectIdentifiers;
import com.quatetix.asn1.nist.NISTObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.jce.X509Principal;
import com.quatetix.util.Strings;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Signature names and OIDs, and provider look-ups, for the certificate, CRL and store classes of
 * this package. This replaces Bouncy Castle's class of the same name and adds SM3WithSM2.
 */
class X509Util
{
    /**
     * Uppercase signature name to OID; several names can share one OID, e.g. "SHA1WITHDSA" and
     * "DSAWITHSHA1".
     */
    private static Hashtable algorithms = new Hashtable();
    /**
     * Signature OIDs whose algorithm identifier has no parameters; the others take NULL.
     */
    private static Set noParams = new HashSet();

    static
    {
        // The boolean sets whether the OID's identifier omits parameters: false for the RSA
        // entries, true from the DSA entries down to SM3WITHSM2.
        add(PKCSObjectIdentifiers.md2WithRSAEncryption, false, "MD2WITHRSAENCRYPTION", "MD2WITHRSA");
        add(PKCSObjectIdentifiers.md5WithRSAEncryption, false, "MD5WITHRSAENCRYPTION", "MD5WITHRSA");
        add(PKCSObjectIdentifiers.sha1WithRSAEncryption, false, "SHA1WITHRSAENCRYPTION", "SHA1WITHRSA");
        add(PKCSObjectIdentifiers.sha224WithRSAEncryption, false, "SHA224WITHRSAENCRYPTION", "SHA224WITHRSA");
        add(PKCSObjectIdentifiers.sha256WithRSAEncryption, false, "SHA256WITHRSAENCRYPTION", "SHA256WITHRSA");
        add(PKCSObjectIdentifiers.sha384WithRSAEncryption, false, "SHA384WITHRSAENCRYPTION", "SHA384WITHRSA");
        add(PKCSObjectIdentifiers.sha512WithRSAEncryption, false, "SHA512WITHRSAENCRYPTION", "SHA512WITHRSA");
        add(X9ObjectIdentifiers.id_dsa_with_sha1, true, "SHA1WITHDSA", "DSAWITHSHA1");
        add(NISTObjectIdentifiers.dsa_with_sha224, true, "SHA224WITHDSA");
        add(NISTObjectIdentifiers.dsa_with_sha256, true, "SHA256WITHDSA");
        add(X9ObjectIdentifiers.ecdsa_with_SHA1, true, "SHA1WITHECDSA", "ECDSAWITHSHA1");
        add(X9ObjectIdentifiers.ecdsa_with_SHA224, true, "SHA224WITHECDSA");
        add(X9ObjectIdentifiers.ecdsa_with_SHA256, true, "SHA256WITHECDSA");
        add(X9ObjectIdentifiers.ecdsa_with_SHA384, true, "SHA384WITHECDSA");
        add(X9ObjectIdentifiers.ecdsa_with_SHA512, true, "SHA512WITHECDSA");
        add(GMObjectIdentifiers.sm2sign_with_sm3, true, "SM3WITHSM2");
    }

    /**
     * Every name maps to the OID, and the OID joins noParams only when withoutParams is true.
     */
    private static void add(ASN1ObjectIdentifier oid, boolean withoutParams, String... names)
    {
        for (String name : names)
        {
            algorithms.put(name, oid);
        }
        if (withoutParams)
        {
            noParams.add(oid);
        }
    }

    /**
     * The OID of a signature name in the table, else the name read as an OID.
     */
    static ASN1ObjectIdentifier getAlgorithmOID(String algorithmName)
    {
        // Uppercasing makes the lookup case-insensitive, so "sha256WithRSA" finds the
        // "SHA256WITHRSA" entry.
        algorithmName = Strings.toUpperCase(algorithmName);
        if (algorithms.containsKey(algorithmName))
        {
            return (ASN1ObjectIdentifier)algorithms.get(algorithmName);
        }
        // A name missing from the table, such as "1.2.840.113549.1.1.11", is parsed as a dotted
        // OID string.
        return new ASN1ObjectIdentifier(algorithmName);
    }

    /**
     * The parameters depend only on sigOid: ecdsa_with_SHA256 yields an identifier with no
     * parameters, sha256WithRSAEncryption one with DER NULL.
     */
    static AlgorithmIdentifier getSigAlgID(ASN1ObjectIdentifier sigOid, String algorithmName)
    {
        if (noParams.contains(sigOid))
        {
            return new AlgorithmIdentifier(sigOid);
        }
        return new AlgorithmIdentifier(sigOid, DERNull.INSTANCE);
    }

    static Iterator getAlgNames()
    {
        // Collections.list copies the keys into a new list, so the iterator works over that copy.
        return Collections.list(algorithms.keys()).iterator();
    }

    static Signature getSignatureInstance(String algorithm)
        throws NoSuchAlgorithmException
    {
        return Signature.getInstance(algorithm);
    }

    static Signature getSignatureInstance(String algorithm, String provider)
        throws NoSuchProviderException, NoSuchAlgorithmException
    {
        // A null provider name falls back to the default provider preference order.
        return provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, provider);
    }

    static byte[] calculateSignature(ASN1ObjectIdentifier sigOid, String sigName, PrivateKey key, SecureRandom random,
        ASN1Encodable object)
        throws IOException, NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        return sign(getSignatureInstance(sigName), sigOid, key, random, object);
    }

    static byte[] calculateSignature(ASN1ObjectIdentifier sigOid, String sigName, String provider, PrivateKey key,
        SecureRandom random, ASN1Encodable object)
        throws IOException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        return sign(getSignatureInstance(sigName, provider), sigOid, key, random, object);
    }

    private static byte[] sign(Signature sig, ASN1ObjectIdentifier sigOid, PrivateKey key, SecureRandom random,
        ASN1Encodable object)
        throws IOException, InvalidKeyException, SignatureException
    {
        // The null check comes before initSign, so the engine is never initialised without an OID.
        if (sigOid == null)
        {
            throw new IllegalStateException("no signature algorithm specified");
        }
        // When random is null, the one-argument initSign leaves the choice of randomness to the
        // engine.
        if (random != null)
        {
            sig.initSign(key, random);
        }
        else
        {
            sig.initSign(key);
        }
        // DER gives one encoding per value, so the same object always produces the same bytes to
        // sign.
        sig.update(object.toASN1Primitive().getEncoded(ASN1Encoding.DER));
        return sig.sign();
    }

    static X509Principal convertPrincipal(X500Principal principal)
    {
        try
        {
            // The principal's DER encoding is re-read as an X509Principal, and the checked
            // IOException becomes an unchecked IllegalArgumentException.
            return new X509Principal(principal.getEncoded());
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("cannot convert principal");
        }
    }

    /**
     * An instance of the class that provider registers for baseName.algorithm, following aliases.
     */
    static Implementation getImplementation(String baseName, String algorithm, Provider prov)
        throws NoSuchAlgorithmException
    {
        // Only the requested name is uppercased; alias targets below are used exactly as the
        // provider stores them.
        String key = baseName + "." + Strings.toUpperCase(algorithm);
        String alias;
        // Follows a chain of aliases, e.g. "Alg.Alias.Signature.A" pointing to "B" moves the key
        // to "Signature.B", until no alias entry is left.
        while ((alias = prov.getProperty("Alg.Alias." + key)) != null)
        {
            key = baseName + "." + alias;
        }
        // The final key must name a class; otherwise this provider has no such algorithm.
        String className = prov.getProperty(key);
        if (className == null)
        {
            throw new NoSuchAlgorithmException("cannot find implementation " + algorithm + " for provider " + prov.getName());
        }
        try
        {
            // The provider's own class loader loads the class, so classes that only that loader
            // can reach still resolve; a null loader means the bootstrap loader, so Class.forName
            // is used.
            ClassLoader loader = prov.getClass().getClassLoader();
            Class cls = loader == null ? Class.forName(className) : loader.loadClass(className);
            // newInstance needs an accessible no-argument constructor, and any loading or
            // construction failure is turned into an IllegalStateException.
            return new Implementation(cls.newInstance(), prov);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("algorithm " + algorithm + " in provider " + prov.getName()
                + " but class \"" + className + "\" inaccessible: " + e);
        }
    }

    /**
     * The first installed provider that has an implementation.
     */
    static Implementation getImplementation(String baseName, String algorithm)
        throws NoSuchAlgorithmException
    {
        // Providers are tried in preference order; only NoSuchAlgorithmException moves on to the
        // next, and an IllegalStateException from a found but unloadable class ends the search.
        for (Provider prov : Security.getProviders())
        {
            try
            {
                return getImplementation(baseName, algorithm, prov);
            }
            catch (NoSuchAlgorithmException e)
            {
                // try the next provider
            }
        }
        // Reached when no installed provider registers the algorithm, and also when no providers
        // are installed.
        throw new NoSuchAlgorithmException("cannot find implementation " + algorithm);
    }

    static Provider getProvider(String provider)
        throws NoSuchProviderException
    {
        // Only an installed provider is found by name, and a missing one raises the checked
        // NoSuchProviderException.
        Provider prov = Security.getProvider(provider);
        if (prov == null)
        {
            throw new NoSuchProviderException("Provider " + provider + " not found");
        }
        return prov;
    }

    /**
     * Keeps the engine together with the provider it came from, so a caller can use the engine and
     * still know its source.
     */
    static class Implementation
    {
        Object engine;
        Provider provider;

        Implementation(Object engine, Provider provider)
        {
            this.engine = engine;
            this.provider = provider;
        }

        Object getEngine()
        {
            return engine;
        }

        Provider getProvider()
        {
            return provider;
        }
    }
}
