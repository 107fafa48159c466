/*
 * Turns SM2 key material into JCA key objects. EC specs and PKCS#8 or X.509 encodings are handed
 * to the JCESM2PrivateKey or JCESM2PublicKey constructors. Already-parsed PrivateKeyInfo and
 * SubjectPublicKeyInfo structures are accepted only when SM2Util recognises their algorithm
 * identifier. Converting keys back to specs is left to BaseKeyFactorySpi, and translating keys is
 * refused.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.jcajce.provider.asymmetric.util.BaseKeyFactorySpi;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyFactorySpi extends BaseKeyFactorySpi {
    
    /**
     * Dispatches on the spec's runtime type. A spec of neither type, such as an RSAPrivateKeySpec,
     * ends in InvalidKeySpecException naming its class. A null spec fails both instanceof checks
     * and then throws NullPointerException from getClass().
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
    {
        if (keySpec instanceof ECPrivateKeySpec) {
            return new JCESM2PrivateKey((ECPrivateKeySpec)keySpec);
        } else if (keySpec instanceof PKCS8EncodedKeySpec) {
            return new JCESM2PrivateKey((PKCS8EncodedKeySpec)keySpec);
        }

        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }

    /**
     * Same dispatch as for private keys: raw EC public specs and X.509 encodings are the only
     * accepted inputs.
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
    {
        if (keySpec instanceof ECPublicKeySpec) {
            return new JCESM2PublicKey((ECPublicKeySpec)keySpec);
        } else if (keySpec instanceof X509EncodedKeySpec) {
            return new JCESM2PublicKey((X509EncodedKeySpec)keySpec);
        }

        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }

    protected KeySpec engineGetKeySpec(Key key, Class spec) throws InvalidKeySpecException
    {
        return super.engineGetKeySpec(key, spec);
    }

    /**
     * Rejects every key whatever its type, so keys cannot be converted through this factory.
     */
    protected Key engineTranslateKey(Key key) throws InvalidKeyException
    {
        throw new InvalidKeyException("key type unknown");
    }

    /**
     * The identifier is checked before the key info reaches JCESM2PrivateKey, so a non-SM2 key
     * fails with an IOException carrying the identifier's string form.
     */
    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo)
            throws IOException {
        AlgorithmIdentifier algorithmIdentifier = keyInfo
                .getPrivateKeyAlgorithm();
        if (SM2Util.isSM2Algorithm(algorithmIdentifier)) {
            return new JCESM2PrivateKey(keyInfo);
        }
        throw new IOException("algorithm identifier " + algorithmIdentifier
                + " in key not recognised");
    }

    /**
     * Public counterpart of generatePrivate, checking the identifier taken from
     * SubjectPublicKeyInfo in the same way.
     */
    public PublicKey generatePublic(SubjectPublicKeyInfo keyInfo)
            throws IOException {
        AlgorithmIdentifier algorithmIdentifier = keyInfo.getAlgorithm();
        if (SM2Util.isSM2Algorithm(algorithmIdentifier)) {
            return new JCESM2PublicKey(keyInfo);
        }
        throw new IOException("algorithm identifier " + algorithmIdentifier
                + " in key not recognised");
    }
}
