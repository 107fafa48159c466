package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.SM2PublicKeyStructure;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.jcajce.provider.hsm.HsmX509EncodedKeySpec;

import java.io.IOException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * SM2 public key: the point W on sm2p256v1, with the key index, type, bits and HSM address of a key
 * held in the HSM (index 0 for any other key). Encoded as X.509 SubjectPublicKeyInfo with
 * id-ecPublicKey and the sm2 curve.
 */
public class JCESM2PublicKey extends JCESM2Key implements ECPublicKey {
    static final AlgorithmIdentifier ALGORITHM = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GBObjectIdentifiers.sm2);

    private ECPoint w;

    public JCESM2PublicKey(SM2KeyParameters params) {
        this.w = params.getW();
        setKeyParams(params);
    }

    public JCESM2PublicKey(ECPublicKeySpec spec) {
        this.w = spec.getW();
    }

    public JCESM2PublicKey(X509EncodedKeySpec spec) {
        this(SubjectPublicKeyInfo.getInstance(spec.getEncoded()));
        if (spec instanceof HsmX509EncodedKeySpec) {
            this.hsmIP = ((HsmX509EncodedKeySpec) spec).getHsmIP();
        }
    }

    public JCESM2PublicKey(SubjectPublicKeyInfo info) {
        this.w = new SM2PublicKeyStructure(info.getPublicKeyData()).getQ();
    }

    public ECPoint getW() {
        return w;
    }

    public String getFormat() {
        return "X.509";
    }

    /**
     * null if the encoding fails.
     */
    public byte[] getEncoded() {
        try {
            return new SubjectPublicKeyInfo(ALGORITHM, new SM2PublicKeyStructure(w).getPublicKey()).getEncoded("DER");
        } catch (IOException e) {
            return null;
        }
    }
}
