/*
 * EC public key that adds HSM metadata to JCEECPublicKey, filled in one of three ways. Generator
 * output copies index, type, bits, curve type and HSM address from the parameters. An explicit
 * constructor takes index, type, bits and curve type as arguments. Decoded keys take only bits and
 * curve type from the superclass, so their index stays 0 and toString reports them as external.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.jcajce.provider.config.ProviderConfiguration;
import com.quatetix.jcajce.provider.hsm.HsmX509EncodedKeySpec;
import com.quatetix.jce.interfaces.ECPublicKey;
import com.quatetix.util.Strings;

import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 国密公钥
 * EC public key that also carries key index, key type, bits, curve type and HSM address for keys
 * made by the HSM generator.
 */
public class SwJCEECPublicKey extends JCEECPublicKey implements ECPublicKey {

    /**
     * Fixed serialization version, so a change to the serialized fields must keep them compatible
     * or change this value.
     */
    static final long serialVersionUID = 2422789860422731812L;

    /**
     * 密钥类型(签名/加密)
     */
    private int keyType;
    /**
     * 国密位数
     */
    private int bits;
    /**
     * 国密曲线类型
     */
    private int curveType;
    /**
     * 公钥索引
     */
    private int keyIndex;
    /**
     * HSM address; set only by the generator-parameter constructor or by an HsmX509EncodedKeySpec,
     * and null otherwise.
     */
    private String hsmIP;

    /**
     * Builds a key from metadata the caller supplies; the HSM address is not taken here and stays
     * null.
     */
    public SwJCEECPublicKey(int keyIndex,
            int keyType,
            int bits,
            int curveType,
            String algorithm,
            ECPublicKeyParameters params, 
            ECParameterSpec spec, 
            ProviderConfiguration configuration) {
        super(algorithm,params,spec,configuration);
        this.keyIndex=keyIndex;
        this.keyType=keyType;
        this.bits = bits;
        this.curveType = curveType;
    }

    public SwJCEECPublicKey(String algorithm, ECPublicKeyParameters params, ECParameterSpec p,
                            ProviderConfiguration configuration) {
        // Copies every metadata value from the parameters that ECHsmKeyPairGenerator returned,
        // including the HSM address.
        super(algorithm, params, p, configuration);
        this.keyIndex = params.getKeyIndex();
        this.keyType = params.getKeyType();
        this.bits = params.getBits();
        this.curveType = params.getCurveType();
        this.hsmIP = params.getHsmIP();
    }

    public SwJCEECPublicKey(String algorithm, SubjectPublicKeyInfo info, ProviderConfiguration configuration) {
        super(algorithm, info, configuration);
        // A key decoded from SubjectPublicKeyInfo has no index or type, so both stay 0 and the key
        // is treated as external.
        this.bits = super.getBits();
        this.curveType = super.getCurveType();
    }

    public SwJCEECPublicKey(String algorithm, X509EncodedKeySpec spec, ProviderConfiguration configuration) {
        super(algorithm, spec, configuration);
        this.bits = super.getBits();
        this.curveType = super.getCurveType();

        // Only the HSM subclass of the X.509 spec carries an address; a plain encoded spec leaves
        // hsmIP null.
        if (spec instanceof HsmX509EncodedKeySpec) {
            hsmIP = ((HsmX509EncodedKeySpec) spec).getHsmIP();
        }
    }

    public SwJCEECPublicKey(String algorithm, ECPublicKeySpec spec, ProviderConfiguration configuration) {
        super(algorithm, spec, configuration);
        // Both spec constructors, JDK and library, take only bits and curve type from the
        // superclass.
        this.bits = super.getBits();
        this.curveType = super.getCurveType();
    }
    
    public SwJCEECPublicKey(String algorithm, com.quatetix.jce.spec.ECPublicKeySpec spec, ProviderConfiguration configuration) {
        super(algorithm, spec, configuration);
        this.bits = super.getBits();
        this.curveType = super.getCurveType();
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getBits() {
        return bits;
    }

    public int getCurveType() {
        return curveType;
    }

    public String getHsmIP() {
        return hsmIP;
    }

    /**
     * With index 0 the affine X and Y coordinates of the point are printed in hex; an internal key
     * prints one line of index, type, bits and curve type. Both forms end with a line separator.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String nl = Strings.lineSeparator();
        if (this.keyIndex == 0) {
            buf.append("External EC PublicKey").append(nl);
            buf.append("Bits:").append(this.bits).append(nl);
            buf.append("CurveType:").append(this.curveType).append(nl);
            buf.append("X:").append(this.getQ().getAffineXCoord().toBigInteger().toString(16)).append(nl);
            buf.append("Y:").append(this.getQ().getAffineYCoord().toBigInteger().toString(16)).append(nl);
        } else {
            buf.append("Internal EC PublicKey[ " + "KeyIndex = " + this.keyIndex + ",KeyType = " + this.keyType + " ,Bits = " + this.bits + " ,CurveType= " + this.curveType + "]").append(nl);
        }
        return buf.toString();
    }
}
