/*
 * Converts between DSA keys, their JCA key specs and their encodings. Key specs and encodings go
 * to the SwJCEDSA key constructors, and any RuntimeException those constructors throw becomes an
 * InvalidKeySpecException. Spec types not handled here fall to BaseKeyFactorySpi. The
 * PrivateKeyInfo and SubjectPublicKeyInfo entry points check the algorithm OID with DSAUtil before
 * building a key, and engineTranslateKey copies any DSA key into this provider's classes.
 */
package com.quatetix.jcajce.provider.asymmetric.dsa;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.jcajce.provider.asymmetric.util.BaseKeyFactorySpi;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * KeyFactory "DSA" (Bouncy Castle's DSA mappings name this class): makes SwJCEDSAPublicKey and
 * SwJCEDSAPrivateKey keys from key specs, encodings and other DSA keys. An encoding given as an
 * HsmX509EncodedKeySpec or HsmPKCS8EncodedKeySpec keeps its HSM address, and a private value that
 * is a key index names the key the HSM holds.
 */
public class KeyFactorySpi extends BaseKeyFactorySpi {

    public KeyFactorySpi() {
    }

    protected KeySpec engineGetKeySpec(Key key, Class spec) throws InvalidKeySpecException {
        // isAssignableFrom also matches supertypes of DSAPublicKeySpec, such as KeySpec itself, so
        // a request for KeySpec.class on a DSA public key returns a DSAPublicKeySpec; any other
        // request goes to BaseKeyFactorySpi.
        if (spec.isAssignableFrom(DSAPublicKeySpec.class) && key instanceof DSAPublicKey) {
            DSAParams params = ((DSAPublicKey) key).getParams();
            return new DSAPublicKeySpec(((DSAPublicKey) key).getY(), params.getP(), params.getQ(), params.getG());
        } else if (spec.isAssignableFrom(DSAPrivateKeySpec.class) && key instanceof DSAPrivateKey) {
            DSAParams params = ((DSAPrivateKey) key).getParams();
            return new DSAPrivateKeySpec(((DSAPrivateKey) key).getX(), params.getP(), params.getQ(), params.getG());
        }
        return super.engineGetKeySpec(key, spec);
    }

    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Both branches copy through the SwJCEDSA constructors even when the key is already one of
        // them; a key that is neither DSA type is refused.
        if (key instanceof DSAPublicKey) {
            return new SwJCEDSAPublicKey((DSAPublicKey) key);
        } else if (key instanceof DSAPrivateKey) {
            return new SwJCEDSAPrivateKey((DSAPrivateKey) key);
        }
        throw new InvalidKeyException("key type unknown");
    }

    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo) throws IOException {
        // The OID is checked before parsing, so a key of another algorithm fails with an
        // IOException naming its OID rather than failing inside the key constructor.
        checkAlgorithm(keyInfo.getPrivateKeyAlgorithm().getAlgorithm());
        return new SwJCEDSAPrivateKey(keyInfo);
    }

    public PublicKey generatePublic(SubjectPublicKeyInfo keyInfo) throws IOException {
        checkAlgorithm(keyInfo.getAlgorithm().getAlgorithm());
        return new SwJCEDSAPublicKey(keyInfo);
    }

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        try {
            // Runtime errors that the constructors throw on bad input become
            // InvalidKeySpecException with the cause kept; any spec type other than these two
            // falls through to the base class.
            if (keySpec instanceof DSAPrivateKeySpec) {
                return new SwJCEDSAPrivateKey((DSAPrivateKeySpec) keySpec);
            } else if (keySpec instanceof PKCS8EncodedKeySpec) {
                return new SwJCEDSAPrivateKey((PKCS8EncodedKeySpec) keySpec);
            }
        } catch (RuntimeException e) {
            throw new InvalidKeySpecException("invalid DSA private key: " + e.getMessage(), e);
        }
        return super.engineGeneratePrivate(keySpec);
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        try {
            // Handled as on the private side: a bad DSAPublicKeySpec or X.509 encoding surfaces as
            // InvalidKeySpecException.
            if (keySpec instanceof DSAPublicKeySpec) {
                return new SwJCEDSAPublicKey((DSAPublicKeySpec) keySpec);
            } else if (keySpec instanceof X509EncodedKeySpec) {
                return new SwJCEDSAPublicKey((X509EncodedKeySpec) keySpec);
            }
        } catch (RuntimeException e) {
            throw new InvalidKeySpecException("invalid DSA public key: " + e.getMessage(), e);
        }
        return super.engineGeneratePublic(keySpec);
    }

    private static void checkAlgorithm(ASN1ObjectIdentifier algOid) throws IOException {
        if (!DSAUtil.isDsaOid(algOid)) {
            throw new IOException("algorithm identifier " + algOid + " in key not recognised");
        }
    }
}
