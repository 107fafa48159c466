/*
 * Wraps BCDSAPrivateKey with package-private constructors for each source of a DSA private key. A
 * PKCS#8 spec is first parsed into a BCDSAPrivateKey and then copied in through the DSAPrivateKey
 * constructor.
 */
package com.quatetix.jcajce.provider.asymmetric.dsa;

import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;

import java.io.IOException;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * DSA private key made from key parameters, specs or encodings; the base of SwJCEDSAPrivateKey.
 */
public class JCEDSAPrivateKey extends BCDSAPrivateKey {
    private static final long serialVersionUID = 1L;

    JCEDSAPrivateKey(DSAPrivateKeyParameters params) {
        super(params);
    }

    JCEDSAPrivateKey(DSAPrivateKeySpec spec) {
        super(spec);
    }

    /**
     * @throws IllegalArgumentException if the encoding is not a DSA PrivateKeyInfo
     */
    JCEDSAPrivateKey(PKCS8EncodedKeySpec spec) {
        super(decode(spec));
    }

    JCEDSAPrivateKey(DSAPrivateKey key) {
        super(key);
    }

    JCEDSAPrivateKey(PrivateKeyInfo info) throws IOException {
        super(info);
    }

    /**
     * An IOException from parsing becomes an IllegalArgumentException that keeps the cause, which
     * lets the constructor above call it inside super without declaring a checked exception.
     */
    private static DSAPrivateKey decode(PKCS8EncodedKeySpec spec) {
        try {
            return new BCDSAPrivateKey(PrivateKeyInfo.getInstance(spec.getEncoded()));
        } catch (IOException e) {
            throw new IllegalArgumentException("invalid DSA private key: " + e.getMessage(), e);
        }
    }
}
