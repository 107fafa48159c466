/*
 * Wraps a DSA public key so it also reports an HSM key index, key type, key size and HSM address
 * through SwKeyParams. Only the constructor taking DSAPublicKeyParameters copies index, type and
 * bits from its source. Every other constructor leaves index and type at zero and takes bits from
 * the bit length of P. A zero index makes toString print the key as external, together with Y.
 */
package com.quatetix.jcajce.provider.asymmetric.dsa;

import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.crypto.params.DSAPublicKeyParameters;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmX509EncodedKeySpec;

import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SwJCEDSAPublicKey extends JCEDSAPublicKey implements SwKeyParams {
    static final long serialVersionUID = -8145849727580266753L;

    /**
     * Stays zero unless built from DSAPublicKeyParameters; toString reads zero as an external key.
     */
    private int keyIndex;

    private int keyType;

    private int bits;

    private String hsmIP;

    SwJCEDSAPublicKey(DSAPublicKeyParameters key) {
        super(key);
        this.keyIndex = key.getKeyIndex();
        this.keyType = key.getKeyType();
        this.bits = key.getBits();
        this.hsmIP = key.getHsmIP();
    }

    SwJCEDSAPublicKey(DSAPublicKeySpec spec) {
        super(spec);
        // Taken from the domain parameters the parent stored; e.g. a 3072-bit P gives bits = 3072.
        this.bits = super.getParams().getP().bitLength();
    }

    SwJCEDSAPublicKey(X509EncodedKeySpec spec) {
        super(spec);
        this.bits = super.getParams().getP().bitLength();
        // Only an HsmX509EncodedKeySpec supplies an address; a plain X509EncodedKeySpec leaves
        // hsmIP null.
        if (spec instanceof HsmX509EncodedKeySpec) {
            this.hsmIP = ((HsmX509EncodedKeySpec) spec).getHsmIP();
        }
    }

    SwJCEDSAPublicKey(DSAPublicKey key) {
        super(key);
        this.bits = super.getParams().getP().bitLength();
    }


    SwJCEDSAPublicKey(SubjectPublicKeyInfo info) {
        super(info);
        this.bits = super.getParams().getP().bitLength();
    }

    @Override
    public int getKeyIndex() {
        return this.keyIndex;
    }

    @Override
    public int getKeyType() {
        return this.keyType;
    }

    @Override
    public int getBits() {
        return this.bits;
    }

    /**
     * @return the hsmIP
     */
    @Override
    public String getHsmIP() {
        return hsmIP;
    }

    @Override
    public String getAlgorithm() {
        return super.getAlgorithm();
    }

    @Override
    public String getFormat() {
        return super.getFormat();
    }

    @Override
    public byte[] getEncoded() {
        return super.getEncoded();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }


    @Override
    public String toString() {
        if (this.keyIndex == 0) {
            return "External DSA PublicKey[ Bits = " + this.bits + ", Y = " + this.getY() + " ]";
        }
        // Internal keys print index, type and bits in place of Y.
        return "Internal DSA PublicKey[ KeyIndex = " + this.keyIndex + ", KeyType = " + this.keyType + " , Bits = "
                + this.bits + " ]";
    }


}
