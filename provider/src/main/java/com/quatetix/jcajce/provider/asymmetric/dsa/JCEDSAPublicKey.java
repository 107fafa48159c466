package com.quatetix.jcajce.provider.asymmetric.dsa;

import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.crypto.params.DSAPublicKeyParameters;

import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA public key made from key parameters, specs or encodings; the base of SwJCEDSAPublicKey.
 */
public class JCEDSAPublicKey extends BCDSAPublicKey {
    private static final long serialVersionUID = 1L;

    JCEDSAPublicKey(DSAPublicKeyParameters params) {
        super(params);
    }

    JCEDSAPublicKey(DSAPublicKeySpec spec) {
        super(spec);
    }

    /**
     * @throws IllegalArgumentException if the encoding is not a DSA SubjectPublicKeyInfo
     */
    JCEDSAPublicKey(X509EncodedKeySpec spec) {
        super(SubjectPublicKeyInfo.getInstance(spec.getEncoded()));
    }

    JCEDSAPublicKey(DSAPublicKey key) {
        super(key);
    }

    JCEDSAPublicKey(SubjectPublicKeyInfo info) {
        super(info);
    }
}
