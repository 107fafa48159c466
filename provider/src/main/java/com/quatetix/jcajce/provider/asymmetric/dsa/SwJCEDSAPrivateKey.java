/*
 * Wraps a DSA private key so it also reports an HSM key index, key type, key size in bits and HSM
 * address through SwKeyParams. Each constructor hands its source to the parent first, then calls
 * readKeyIndex, which reads X: if X encodes a key index, the index and type are decoded from it.
 * Apart from the parameters constructor, bits always ends up as the bit length of P. A key index
 * of zero is what toString reports as an external key.
 */
package com.quatetix.jcajce.provider.asymmetric.dsa;

import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.jcajce.provider.hsm.HsmPKCS8EncodedKeySpec;
import com.quatetix.util.KeyIndexUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class SwJCEDSAPrivateKey extends JCEDSAPrivateKey implements SwKeyParams {

    private static final long serialVersionUID = 2883451835712788964L;

    /**
     * Zero unless copied from the key parameters or decoded from X; toString treats zero as an
     * external key.
     */
    private int keyIndex;

    private int keyType;

    private int bits;

    /**
     * Set only by the parameters constructor or from an HsmPKCS8EncodedKeySpec, otherwise null.
     */
    private String hsmIP;

    SwJCEDSAPrivateKey(DSAPrivateKeyParameters key) {
        super(key);
        this.keyIndex = key.getKeyIndex();
        this.keyType = key.getKeyType();
        this.bits = key.getBits();
        this.hsmIP = key.getHsmIP();
        // readKeyIndex runs after the fields are copied from the parameters. An X that encodes an index
        // overrides the copied index and type. Any other X resets bits to the bit length of P.
        readKeyIndex();
    }

    SwJCEDSAPrivateKey(DSAPrivateKeySpec spec) {
        super(spec);
        // readKeyIndex reads X and P from the parent, so it can only run after super has stored
        // them.
        readKeyIndex();
        // Assigned after readKeyIndex, so bits is the size of P even when X encodes an index; e.g.
        // a 2048-bit P gives 2048.
        this.bits = super.getParams().getP().bitLength();
    }

    SwJCEDSAPrivateKey(PKCS8EncodedKeySpec spec) {
        super(spec);
        readKeyIndex();
        this.bits = super.getParams().getP().bitLength();
        // Only the HSM subclass of the spec carries an address; a plain PKCS8EncodedKeySpec leaves
        // hsmIP null.
        if (spec instanceof HsmPKCS8EncodedKeySpec) {
            this.hsmIP = ((HsmPKCS8EncodedKeySpec) spec).getHsmIP();
        }
    }

    SwJCEDSAPrivateKey(DSAPrivateKey key) {
        super(key);
        readKeyIndex();
        this.bits = super.getParams().getP().bitLength();
    }

    SwJCEDSAPrivateKey(PrivateKeyInfo info) throws IOException {
        super(info);
        readKeyIndex();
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

    @Override
    public String getHsmIP() {
        return this.hsmIP;
    }

    /**
     * If X encodes an HSM key index, take the index and type from it; otherwise
     * the key is external and its size comes from P.
     */
    private void readKeyIndex() {
        BigInteger d = super.getX();
        if (HsmKeyParameter.validKeyIndex(d)) {
            try {
                // Only the low 32 bits of X reach the parser, through intValue.
                KeyIndexUtil.KeyIndexStruct struct = KeyIndexUtil.parse2KeyIndex(d.intValue());
                this.keyIndex = struct.keyIndex;
                this.keyType = struct.keyType;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.bits = getParams().getP().bitLength();
        }

    }

    @Override
    public String toString() {
        if (this.keyIndex == 0) {
            return "External DSA PrivateKey[ Bits = " + this.bits + " ]";
        }
        return "Internal DSA PrivateKey[ KeyIndex = " + this.keyIndex + ", KeyType = " + this.keyType + ",Bits="
                + this.bits + " ]";
    }


}
