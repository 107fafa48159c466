/*
 * Adds only constructors over HsmAlgorithmParameterSpec, so the SM2 key pair generator can accept
 * it by type. Each constructor passes either a key size or an HSM key index with a curve type,
 * optionally with an HSM address, straight to the superclass.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;

/**
 * @Description: 加密服务器获取SM2密钥参数
 */
public class SM2HsmAlgorithmParameterSpec extends HsmAlgorithmParameterSpec {
    public SM2HsmAlgorithmParameterSpec(int keySize) {
        super(keySize);
    }

    public SM2HsmAlgorithmParameterSpec(int keySize, String HsmIP) {
        super(keySize, HsmIP);
    }

    public SM2HsmAlgorithmParameterSpec(int indexOfHsmKey, int sm2CurveType) {
        super(indexOfHsmKey, sm2CurveType);
    }

    public SM2HsmAlgorithmParameterSpec(int indexOfHsmKey, int sm2CurveType, String HsmIP) {
        super(indexOfHsmKey, sm2CurveType, HsmIP);
    }
}
