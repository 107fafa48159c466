/*
 * Holds an SM9 user private key as a JCA PrivateKey, backed by SM9UserPrivateKeyParameters. A sign
 * key stores two coordinates (x, y) and an encryption key stores four (xa, xb, ya, yb). The
 * constructor decodes PKCS#8 and selects the layout by OID, while getEncoded selects it by the
 * stored key type and writes PKCS#8 DER. The public-key field of PrivateKeyInfo is passed in as
 * the last parameters argument and written back from getUserId, so that field carries the user id
 * through a round trip.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.asn1.ASN1Encodable;
import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.pkcs.SM9EncryptUserPrivateKey;
import com.quatetix.asn1.pkcs.SM9SignUserPrivateKey;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.crypto.params.SM9UserPrivateKeyParameters;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.util.BigIntegerUitl;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.util.Objects;

public class JCESM9UserPrivateKey implements PrivateKey, SwKeyParams, Serializable {

    private SM9UserPrivateKeyParameters parameters;

    JCESM9UserPrivateKey(SM9UserPrivateKeyParameters parameters){
        this.parameters = parameters;
    }

    JCESM9UserPrivateKey(PrivateKeyInfo privateKeyInfo){
        // The index stays 0 unless the first coordinate passes HsmKeyParameter.validKeyIndex.
        int keyIndex=0;
        byte[] privateKeyData = privateKeyInfo.getPrivateKey().getOctets();
        // This array is given to the parameters as their last argument, the same slot that
        // getEncoded later reads through getUserId.
        byte[] publicKeyData = privateKeyInfo.getPublicKeyData().getBytes();
        ASN1ObjectIdentifier algorithmId = privateKeyInfo.getPrivateKeyAlgorithm().getAlgorithm();
        // Only sm9_1 gives the sign layout. Any other OID is decoded as an encryption key, which
        // differs from the master private key, where only sm9_3 means encryption.
        if(algorithmId.equals(GBObjectIdentifiers.sm9_1)){
            SM9SignUserPrivateKey sm9SignUserPrivateKey = SM9SignUserPrivateKey.getInstance(privateKeyData);
            byte[] x = BigIntegerUitl.asUnsigned32ByteArray(sm9SignUserPrivateKey.getX());
            byte[] y = BigIntegerUitl.asUnsigned32ByteArray(sm9SignUserPrivateKey.getY());
            // x is kept both as 32 coordinate bytes and, when it passes the index check, as its
            // int value for the key index.
            BigInteger bx = sm9SignUserPrivateKey.getX();
            if(HsmKeyParameter.validKeyIndex(bx))
            {
                keyIndex = bx.intValue();
            }
            this.parameters = new SM9UserPrivateKeyParameters(null,keyIndex, 256,x, y,publicKeyData);
        }else{
            SM9EncryptUserPrivateKey sm9EncryptUserPrivateKey = SM9EncryptUserPrivateKey.getInstance(privateKeyData);
            byte[] xa = BigIntegerUitl.asUnsigned32ByteArray(sm9EncryptUserPrivateKey.getXa());
            byte[] xb = BigIntegerUitl.asUnsigned32ByteArray(sm9EncryptUserPrivateKey.getXb());
            byte[] ya = BigIntegerUitl.asUnsigned32ByteArray(sm9EncryptUserPrivateKey.getYa());
            byte[] yb = BigIntegerUitl.asUnsigned32ByteArray(sm9EncryptUserPrivateKey.getYb());
            BigInteger bxa = sm9EncryptUserPrivateKey.getXa();
            // For encryption keys, xa alone decides the index, in the same way x does for sign
            // keys.
            if(HsmKeyParameter.validKeyIndex(bxa))
            {
                keyIndex = bxa.intValue();
            }
            this.parameters = new SM9UserPrivateKeyParameters(null,keyIndex, 256, xa, xb, ya, yb, publicKeyData);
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

    public SM9UserPrivateKeyParameters getParameters() {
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
        // Compares against the constant defined on SM9MasterKeyAlgorithmParameterSpec, so any
        // other key type value counts as encryption.
        return this.getKeyType() == SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_SIGN;
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public byte[] getEncoded() {

        ASN1Encodable privateKey;
        AlgorithmIdentifier algorithmIdentifier;
        // The role here comes from the stored key type, and the ASN.1 structure and OID follow it,
        // mirroring the OID test in the constructor.
        if(isSign()){
            byte[] x = parameters.getX();
            byte[] y = parameters.getY();
            privateKey = new SM9SignUserPrivateKey(x, y).toASN1Primitive();
            algorithmIdentifier = new AlgorithmIdentifier(GBObjectIdentifiers.sm9_1);
        }else{
            byte[] xa = parameters.getXa();
            byte[] xb = parameters.getXb();
            byte[] ya = parameters.getYa();
            byte[] yb = parameters.getYb();
            privateKey = new SM9EncryptUserPrivateKey(xa, xb, ya, yb).toASN1Primitive();
            algorithmIdentifier = new AlgorithmIdentifier(GBObjectIdentifiers.sm9_3);
        }
        try {
            // The user id goes in as the last PrivateKeyInfo argument, which is the public-key
            // field that the constructor read. An IOException leads to a null return.
            PrivateKeyInfo info = new PrivateKeyInfo(algorithmIdentifier, privateKey,null,parameters.getUserId());
            return info.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JCESM9UserPrivateKey that = (JCESM9UserPrivateKey) o;
        return Objects.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parameters);
    }

    @Override
    public String toString() {
        return "JCESM9UserPrivateKey{" +
                parameters +
                '}';
    }
}
