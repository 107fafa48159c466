package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.asn1.DERBitString;
import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.pkcs.SM2PublicKeyStructure;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.engines.SM2Soft;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.jcajce.provider.hsm.HsmPKCS8EncodedKeySpec;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.KeyIndexUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * SM2 private key: the scalar S and the public point W, which SM3WithSM2 needs for Z_A. An S that
 * passes validKeyIndex is the packed index of a key held in the HSM, as in SwJCEECPrivateKey.
 * Encoded as PKCS#8 with an EC private key structure that holds W.
 */
public class JCESM2PrivateKey extends JCESM2Key implements ECPrivateKey {
    private BigInteger s;
    private ECPoint w;

    public JCESM2PrivateKey(SM2PrivateKeyParameters params, SM2KeyParameters pub) {
        this.s = params.getD();
        this.w = pub.getW();
        setKeyParams(params);
    }

    public JCESM2PrivateKey(ECPrivateKeySpec spec) {
        this.s = spec.getS();
        setW(null);
    }

    public JCESM2PrivateKey(PKCS8EncodedKeySpec spec) {
        if (spec instanceof HsmPKCS8EncodedKeySpec) {
            this.hsmIP = ((HsmPKCS8EncodedKeySpec) spec).getHsmIP();
        }
        decode(PrivateKeyInfo.getInstance(spec.getEncoded()));
    }

    public JCESM2PrivateKey(PrivateKeyInfo info) {
        decode(info);
    }

    private void decode(PrivateKeyInfo info) {
        com.quatetix.asn1.sec.ECPrivateKey key = com.quatetix.asn1.sec.ECPrivateKey.getInstance(info.getPrivateKey().getOctets());
        this.s = key.getKey();
        setW(key.getPublicKey() == null ? null : new SM2PublicKeyStructure(key.getPublicKey()).getQ());
    }

    /**
     * Reads the key index and type from an index S, and takes W as given, else from the HSM for an
     * index, else as S·G.
     */
    private void setW(ECPoint w) {
        if (HsmKeyParameter.validKeyIndex(s)) {
            try {
                KeyIndexUtil.KeyIndexStruct struct = KeyIndexUtil.parse2KeyIndex(s.intValue());
                keyIndex = struct.keyIndex;
                keyType = struct.keyType;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (w == null && keyIndex > 0) {
            try {
                SM2refPublicKey publicKey = SwxaDeviceFactory.getInstance().getSM2PublicKey(keyIndex, keyType, hsmIP);
                w = new ECPoint(BigIntegerUitl.toPositiveInteger(publicKey.getX()), BigIntegerUitl.toPositiveInteger(publicKey.getY()));
            } catch (Exception e) {
                throw new RuntimeCryptoException("Get SM2 public key error", e);
            }
        } else if (w == null) {
            w = EC5Util.convertPoint(SM2Soft.DOMAIN.getG().multiply(s).normalize());
        }
        this.w = w;
    }

    public BigInteger getS() {
        return s;
    }

    public ECPoint getW() {
        return w;
    }

    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * null if the encoding fails.
     */
    public byte[] getEncoded() {
        DERBitString publicKey = new DERBitString(new SM2PublicKeyStructure(w).getPublicKey());
        try {
            return new PrivateKeyInfo(JCESM2PublicKey.ALGORITHM, new com.quatetix.asn1.sec.ECPrivateKey(256, s, publicKey, null)).getEncoded("DER");
        } catch (IOException e) {
            return null;
        }
    }
}
