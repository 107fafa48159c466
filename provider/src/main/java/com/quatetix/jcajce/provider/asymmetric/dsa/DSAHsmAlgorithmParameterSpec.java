package com.quatetix.jcajce.provider.asymmetric.dsa;

import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;

/**
 * Key-generation parameters for DSA. Every constructor only forwards to HsmAlgorithmParameterSpec.
 * The overloads differ in whether a key size or an internal key index and type is given, and in
 * whether an HSM address is named.
 */
public class DSAHsmAlgorithmParameterSpec extends HsmAlgorithmParameterSpec {

    /**
     * 密钥位数
     *
     * @param keySize key size in bits
     */
    public DSAHsmAlgorithmParameterSpec(int keySize) {
        super(keySize);
    }

    /**
     * 密钥位数,指定密码机
     *
     * @param keySize key size in bits
     * @param hsmIP   HSM address
     */
    public DSAHsmAlgorithmParameterSpec(int keySize, String hsmIP) {
        super(keySize, hsmIP);
    }

    /**
     * 内部密钥
     *
     * @param index key index
     * @param type  key type
     */
    public DSAHsmAlgorithmParameterSpec(int index, int type) {
        super(index, type);
    }

    /**
     * 内部密钥,指定密码机
     *
     * @param index key index
     * @param type  key type
     * @param hsmIP HSM address
     */
    public DSAHsmAlgorithmParameterSpec(int index, int type, String hsmIP) {
        super(index, type, hsmIP);
    }
}
