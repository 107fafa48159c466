/*
 * Decodes an SM9 user public key from a SubjectPublicKeyInfo into SM9UserPublicKeyParameters and
 * encodes it back. The OID picks the key type when decoding, and the key type picks the OID when
 * encoding. The getters, getAlgorithm, equals and hashCode all read the one wrapped parameters
 * object.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.crypto.params.SM9UserPublicKeyParameters;
import com.quatetix.crypto.params.SwKeyParams;

import java.io.IOException;
import java.io.Serializable;
import java.security.PublicKey;
import java.util.Objects;

/**
 * SM9 user public key. Its bit string holds the user identity bytes, not a curve point.
 */
public class JCESM9UserPublicKey implements PublicKey, SwKeyParams, Serializable {

    private SM9UserPublicKeyParameters parameters;

    /**
     * Stores the given parameters object by reference, so later changes to it show through this
     * key.
     */
    JCESM9UserPublicKey(SM9UserPublicKeyParameters parameters){
        this.parameters = parameters;
    }

    JCESM9UserPublicKey(SubjectPublicKeyInfo subjectPublicKeyInfo){

        // Unlike the master public key, no prefix byte or length is checked here: whatever bytes
        // the bit string holds become the user id.
        byte[] publicKeyData = subjectPublicKeyInfo.getPublicKeyData().getBytes();
        ASN1ObjectIdentifier algorithmId = subjectPublicKeyInfo.getAlgorithm().getAlgorithm();

        // key type 1 = sign, 2 = encryption
        if(algorithmId.equals(GBObjectIdentifiers.sm9_1)){
            // No key index is supplied, so a key decoded this way never carries one.
            this.parameters = new SM9UserPublicKeyParameters(null,SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_SIGN, 256,publicKeyData);
        }else{
            // Every OID other than sm9_1 reaches this branch, so sm9_3 and unrelated OIDs alike
            // become encryption keys.
            this.parameters = new SM9UserPublicKeyParameters(null,SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_ENC, 256,publicKeyData);
        }
    }

    @Override
    public int getKeyIndex() {
        return this.parameters.getKeyIndex();
    }

    @Override
    public int getKeyType() {
        return this.parameters.getKeyType();
    }

    @Override
    public int getBits() {
        return this.parameters.getBits();
    }

    @Override
    public String getHsmIP() {
        return this.parameters.getHsmIP();
    }

    public SM9UserPublicKeyParameters getParameters() {
        return parameters;
    }

    @Override
    public String getAlgorithm() {
        if(isSign())
        {
            return "SM9-User-Sign";
        }else{
            return "SM9-User-Enc";
        }
    }

    public boolean isSign(){
        // Any key type other than KEY_TYPE_SIGN, including values that are neither 1 nor 2, counts
        // as encryption for getAlgorithm and getEncoded.
        return this.getKeyType() == SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_SIGN;
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {

        // The user id is written back as the public key data, mirroring the constructor.
        byte[] publicKeyData = parameters.getUserId();
        AlgorithmIdentifier algorithmIdentifier;
        // A key decoded under sm9_1 re-encodes as sm9_1. A key decoded under any other OID, for
        // example an unrelated one, re-encodes as sm9_3.
        if(isSign()){
            algorithmIdentifier = new AlgorithmIdentifier(GBObjectIdentifiers.sm9_1);
        }else{
            algorithmIdentifier = new AlgorithmIdentifier(GBObjectIdentifiers.sm9_3);
        }
        SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(algorithmIdentifier, publicKeyData);
        // Returns null rather than throwing if DER encoding fails.
        try {
            return info.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JCESM9UserPublicKey that = (JCESM9UserPublicKey) o;
        // Equality is only as strict as the parameters' equals, which decides whether key type,
        // index and user id all count.
        return Objects.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parameters);
    }

    @Override
    public String toString() {
        return "JCESM9UserPublicKey{" +
                parameters  +
                '}';
    }
}
