/*
 * Converts JCA key objects into the crypto layer's SM2 parameter objects, and tests whether an
 * AlgorithmIdentifier names SM2. generateKeyParameter picks one of four converters by the key's
 * runtime type. The JCESM2 key classes are tested before the generic ECPublicKey and ECPrivateKey
 * interfaces, so their own fields (host, index, type, bits) are used whenever a key matches both.
 * isSM2Algorithm stands alone and keeps no state.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.asn1.ASN1Encodable;
import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.engines.SM2Soft;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

public class SM2Util {


    public static CipherParameters generatePublicKeyParameter(JCESM2PublicKey key) {
        SM2KeyParameters paramKey = null;
        // A key index above zero selects the constructor that also carries the index and key type.
        // Zero or a negative index falls to the shorter constructor, which gets only host, bits
        // and the point.
        if(key.getKeyIndex() >0)
        {
            paramKey= new SM2KeyParameters(key.getHsmIP(), key.getKeyIndex(),key.getKeyType(),key.getBits(),false,key.getW().getAffineX(), key.getW().getAffineY());
        }
        else
        {
            paramKey= new SM2KeyParameters(key.getHsmIP(),key.getBits(),false,key.getW().getAffineX(), key.getW().getAffineY());
        }
        return paramKey;
    }
    
    public static CipherParameters generatePrivateKeyParameter(JCESM2PrivateKey key) {
        SM2PrivateKeyParameters paramKey  = null;
        // Follows the same rule as the public key: only a positive key index brings the index and
        // key type into the parameters.
        if(key.getKeyIndex() >0)
        {
            paramKey = new SM2PrivateKeyParameters(key.getHsmIP(),key.getKeyIndex(),key.getKeyType(),key.getBits(),key.getW().getAffineX(),key.getW().getAffineY(), key.getS());
        }
        else
        {
            paramKey = new SM2PrivateKeyParameters(key.getHsmIP(),key.getBits(),key.getW().getAffineX(),key.getW().getAffineY(), key.getS());
        }
        return paramKey;
    }

    public static CipherParameters generateECPublicKeyParameter(ECPublicKey key) {
        // A plain EC public key has no host, index or type, so fixed values fill those arguments
        // and only the affine point comes from the key.
        SM2KeyParameters paramKey= new SM2KeyParameters(null,0,0, 1, false,key.getW().getAffineX(), key.getW().getAffineY());
        return paramKey;
    }

    public static CipherParameters generateECPrivateKeyParameter(ECPrivateKey key) {
        // A key on the SM2 curve has its public point as d*G.
        if (SM2Soft.DOMAIN.getCurve().equals(EC5Util.convertCurve(key.getParams().getCurve()))) {
            // Only the scalar is passed on this path; the point is left to SM2Soft to derive.
            return SM2Soft.privateKeyParameters(key.getS());
        }
        // For a key on any other curve, both point arguments are null, so the parameters carry
        // only the scalar s.
        SM2PrivateKeyParameters paramKey = new SM2PrivateKeyParameters(null,0,0, 1,null,null,key.getS());
        return paramKey;
    }

    /**
     * The parameters of a JCESM2 key, or of another EC key such as a certificate's, for the SPIs.
     */
    public static CipherParameters generateKeyParameter(Key key) throws InvalidKeyException {
        // The order of these tests matters, because a JCESM2 key may also match the generic EC
        // interfaces further down.
        if (key instanceof JCESM2PublicKey) {
            return generatePublicKeyParameter((JCESM2PublicKey) key);
        } else if (key instanceof JCESM2PrivateKey) {
            return generatePrivateKeyParameter((JCESM2PrivateKey) key);
        } else if (key instanceof ECPublicKey) {
            return generateECPublicKeyParameter((ECPublicKey) key);
        } else if (key instanceof ECPrivateKey) {
            return generateECPrivateKeyParameter((ECPrivateKey) key);
        }
        // A null key reaches this line as well, and its message then shows "null" in place of a
        // class name.
        throw new InvalidKeyException("Unsupported SM2 key: " + (key == null ? null : key.getClass().getName()));
    }

    /**
     * Returns true for two encodings: the sm2 OID given directly as the algorithm, or
     * id_ecPublicKey whose parameters are the sm2 OID as a named curve. Any other parameter form,
     * such as explicit curve parameters or an absent value, gives false.
     */
    public static boolean isSM2Algorithm(AlgorithmIdentifier algorithm){
        ASN1ObjectIdentifier algOid = algorithm.getAlgorithm();

        if(GBObjectIdentifiers.sm2.equals(algOid)){
            return true;
        }else if (X9ObjectIdentifiers.id_ecPublicKey.equals(algOid)){
            ASN1Encodable asn1Encodable = algorithm.getParameters();
            if(asn1Encodable instanceof ASN1ObjectIdentifier){
                ASN1ObjectIdentifier paramOid = (ASN1ObjectIdentifier) asn1Encodable;
                if(GBObjectIdentifiers.sm2.equals(paramOid)){
                    return true;
                }
            }
        }
        return false;

    }
}
