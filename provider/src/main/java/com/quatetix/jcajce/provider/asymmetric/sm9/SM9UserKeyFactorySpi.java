/*
 * Key factory that rebuilds SM9 user keys from encoded PKCS#8 and X.509 key info structures once
 * the algorithm OID is confirmed as sm9_1 or sm9_3. It accepts the same OIDs as the master key
 * factory, so the OID alone does not tell user and master encodings apart.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.jcajce.provider.asymmetric.util.BaseKeyFactorySpi;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class SM9UserKeyFactorySpi extends BaseKeyFactorySpi {

    public PrivateKey generatePrivate(PrivateKeyInfo privKeyInfo) throws IOException {
        checkAlgorithmId(privKeyInfo.getPrivateKeyAlgorithm());
        return new JCESM9UserPrivateKey(privKeyInfo);
    }

    public PublicKey generatePublic(SubjectPublicKeyInfo pubKeyInfo) throws IOException {
        checkAlgorithmId(pubKeyInfo.getAlgorithm());
        return new JCESM9UserPublicKey(pubKeyInfo);
    }

    /**
     * Throws IOException for any other OID before a user key object is built.
     */
    private void checkAlgorithmId(AlgorithmIdentifier id) throws IOException
    {
        ASN1ObjectIdentifier oid = id.getAlgorithm();
        if (!GBObjectIdentifiers.sm9_1.equals(oid) && !GBObjectIdentifiers.sm9_3.equals(oid)) {
            throw new IOException("algorithm identifier " + id + " in key not recognised");
        }
    }

    /**
     * Uses the base class behaviour unchanged.
     */
    @Override
    protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {

        return super.engineGetKeySpec(key, keySpec);
    }

    /**
     * Refuses every key, so no key can be converted into this factory's types.
     */
    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        throw new InvalidKeyException("key type unknown");
    }

}
