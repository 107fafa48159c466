package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.crypto.engines.SM2Soft;
import com.quatetix.crypto.params.SwKeyParams;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;

import java.security.spec.ECParameterSpec;

/**
 * What the SM2 public and private keys share: the curve, and the key index, type, bits and HSM
 * address of a key held in the HSM (index 0 for any other key).
 */
abstract class JCESM2Key implements SwKeyParams {
    static final ECParameterSpec SPEC = EC5Util.convertToSpec(SM2Soft.DOMAIN);

    int keyIndex;
    int keyType;
    int bits = 256;
    String hsmIP;

    /**
     * Takes the index, type, bits and HSM address of key parameters.
     */
    void setKeyParams(SwKeyParams params) {
        this.keyIndex = params.getKeyIndex();
        this.keyType = params.getKeyType();
        this.bits = params.getBits();
        this.hsmIP = params.getHsmIP();
    }

    public ECParameterSpec getParams() {
        return SPEC;
    }

    public String getAlgorithm() {
        return "SM2";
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

    public String getHsmIP() {
        return hsmIP;
    }
}
