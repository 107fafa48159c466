/*
 * Holds an SM9 master private key as a JCA PrivateKey, backed by one SM9MasterPrivateKeyParameters
 * object that all accessors read. It is built either from ready parameters or by decoding a PKCS#8
 * PrivateKeyInfo, and getEncoded writes PKCS#8 DER back. The sign or encryption role comes from
 * the algorithm OID when decoding and from the stored key type afterwards, and it chooses both the
 * algorithm name and the OID that is written. Equality and hashing rest only on the parameters
 * object.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.pkcs.SM9MasterPrivateKey;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.crypto.params.SM9MasterPrivateKeyParameters;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.util.BigIntegerUitl;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.util.Objects;

public class JCESM9MasterPrivateKey implements PrivateKey, SwKeyParams, Serializable {

    private SM9MasterPrivateKeyParameters parameters;

    JCESM9MasterPrivateKey(SM9MasterPrivateKeyParameters parameters){
        this.parameters = parameters;
    }

    JCESM9MasterPrivateKey(PrivateKeyInfo privateKeyInfo){

        // 1 = sign key, 2 = encryption key
        int keyType = SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_SIGN;
        // The index stays 0 unless the decoded scalar passes HsmKeyParameter.validKeyIndex. In
        // that case the same number is kept both as the index and, below, as the 32-byte s value.
        int keyIndex=0;

        ASN1ObjectIdentifier algorithmIdentifier = privateKeyInfo.getPrivateKeyAlgorithm().getAlgorithm();
        // Only sm9_3 switches the type to encryption, so every other OID, including an unexpected
        // one, is decoded as a sign key.
        if(algorithmIdentifier.equals(GBObjectIdentifiers.sm9_3))
        {
            keyType = SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_ENC;
        }

        SM9MasterPrivateKey sm9MasterPrivateKey = SM9MasterPrivateKey.getInstance(privateKeyInfo.getPrivateKey().getOctets());
        BigInteger bs = sm9MasterPrivateKey.getS();
        if(HsmKeyParameter.validKeyIndex(bs))
        {
            keyIndex = bs.intValue();
        }
        // The scalar is stored as an unsigned 32-byte array, and the host is null and the bit size
        // fixed at 256 in the parameters built next.
        byte[] s = BigIntegerUitl.asUnsigned32ByteArray(bs);

        this.parameters = new SM9MasterPrivateKeyParameters(null, keyIndex, keyType, 256, s);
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

    public SM9MasterPrivateKeyParameters getParameters() {
        return parameters;
    }

    @Override
    public String getAlgorithm() {
        if(isSign())
        {
            return "SM9-Master-Sign";
        }else{
            return "SM9-Master-Enc";
        }
    }

    public boolean isSign(){
        return this.getKeyType() == SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_SIGN;
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public byte[] getEncoded(){
        // The OID is chosen from isSign, matching the constructor's choice: sign becomes sm9_1 and
        // encryption becomes sm9_3. This lets a decoded key re-encode under the same OID.
        SM9MasterPrivateKey privateKey = new SM9MasterPrivateKey(this.parameters.getS());
        AlgorithmIdentifier algorithmIdentifier;
        if(this.isSign())
        {
            algorithmIdentifier = new AlgorithmIdentifier(GBObjectIdentifiers.sm9_1);
        }else{
            algorithmIdentifier = new AlgorithmIdentifier(GBObjectIdentifiers.sm9_3);
        }
        try {
            PrivateKeyInfo info = new PrivateKeyInfo(algorithmIdentifier, privateKey.toASN1Primitive());
            return info.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
        }
        // An IOException during encoding is swallowed and the method returns null, so callers must
        // be ready for a null encoding.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JCESM9MasterPrivateKey that = (JCESM9MasterPrivateKey) o;
        return Objects.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parameters);
    }

    @Override
    public String toString() {
        return "JCESM9MasterPrivateKey{" +
                parameters +
                '}';
    }
}
