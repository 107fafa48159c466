/*
 * Holds an SM9 master public key as a JCA PublicKey, backed by SM9MasterPublicKeyParameters. It is
 * built from parameters or decoded from an X.509 SubjectPublicKeyInfo, and getEncoded writes a
 * SubjectPublicKeyInfo back. A sign master key is an uncompressed point of four 32-byte
 * coordinates, and an encryption master key has two. Decoding selects the layout by OID, while
 * encoding selects it by the stored key type from isSign.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.SM9EncryptMasterPublicKey;
import com.quatetix.asn1.pkcs.SM9SignMasterPublicKey;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.crypto.params.SM9MasterPublicKeyParameters;
import com.quatetix.crypto.params.SwKeyParams;

import java.io.IOException;
import java.io.Serializable;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Objects;

public class JCESM9MasterPublicKey  implements PublicKey, SwKeyParams, Serializable {

    private SM9MasterPublicKeyParameters parameters;

    JCESM9MasterPublicKey(SM9MasterPublicKeyParameters parameters){
        this.parameters = parameters;
    }

    JCESM9MasterPublicKey(SubjectPublicKeyInfo subjectPublicKeyInfo){

        byte[] publicKeyData = subjectPublicKeyInfo.getPublicKeyData().getBytes();
        // The 0x04 prefix is checked before the OID or the length. An empty bit string fails here
        // with an index exception rather than the IllegalArgumentException.
        if(publicKeyData[0] != 0x04)
        {
            throw new IllegalArgumentException("Invalid public key data");
        }
        ASN1ObjectIdentifier algorithmId = subjectPublicKeyInfo.getAlgorithm().getAlgorithm();

        if(algorithmId.equals(GBObjectIdentifiers.sm9_1)){

            // The sign layout is 1 + 4 × 32 = 129 bytes.
            if(publicKeyData.length != 129)
            {
                throw new IllegalArgumentException("Invalid public key data");
            }
            // copyOfRange excludes its end index, so the coordinates occupy bytes 1–32 (xa), 33–64
            // (xb), 65–96 (ya) and 97–128 (yb).
            byte[] xa = Arrays.copyOfRange(publicKeyData, 1, 32 +1);
            byte[] xb = Arrays.copyOfRange(publicKeyData, 1 + 32, 64 + 1);
            byte[] ya = Arrays.copyOfRange(publicKeyData, 1+64, 96 + 1);
            byte[] yb = Arrays.copyOfRange(publicKeyData, 1+96, 128 + 1);

            this.parameters = new SM9MasterPublicKeyParameters(null, 256,xa,xb, ya, yb,null);
        }else{
            // Any OID other than sm9_1 takes this two-coordinate layout of 1 + 2 × 32 = 65 bytes:
            // x in bytes 1–32 and y in bytes 33–64.
            if(publicKeyData.length != 65)
            {
                throw new IllegalArgumentException("Invalid public key data");
            }
            byte[] x = Arrays.copyOfRange(publicKeyData, 1, 32 +1);
            byte[] y = Arrays.copyOfRange(publicKeyData, 1 + 32, 64 + 1);
            this.parameters = new SM9MasterPublicKeyParameters(null, 256,x, y,null);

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

    public SM9MasterPublicKeyParameters getParameters() {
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

    /**
     * Every key type other than the sign constant, including an unset one, counts as encryption.
     */
    public boolean isSign(){
        return this.getKeyType() == SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_SIGN;
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded(){

        byte[] publicKeyData;
        AlgorithmIdentifier algorithmIdentifier;
        // The coordinates written here must match the layout read by the constructor for the same
        // role, or a decode–encode round trip changes the key.
        if(isSign()){
            byte[] xa = parameters.getXa();
            byte[] xb = parameters.getXb();
            byte[] ya = parameters.getYa();
            byte[] yb = parameters.getYb();
            publicKeyData = new SM9SignMasterPublicKey(xa, xb, ya, yb).getPublicKey();
            algorithmIdentifier = new AlgorithmIdentifier(GBObjectIdentifiers.sm9_1);
        }else{
            byte[] x = parameters.getX();
            byte[] y = parameters.getY();
            publicKeyData = new SM9EncryptMasterPublicKey(x, y).getPublicKey();
            algorithmIdentifier = new AlgorithmIdentifier(GBObjectIdentifiers.sm9_3);
        }
        SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(algorithmIdentifier, publicKeyData);
        try {
            return info.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
        }
        // An IOException from DER encoding is swallowed, so this method returns null instead of
        // throwing.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JCESM9MasterPublicKey that = (JCESM9MasterPublicKey) o;
        return Objects.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parameters);
    }

    @Override
    public String toString() {
        return "JCESM9MasterPublicKey{" +
                parameters  +
                '}';
    }

}
