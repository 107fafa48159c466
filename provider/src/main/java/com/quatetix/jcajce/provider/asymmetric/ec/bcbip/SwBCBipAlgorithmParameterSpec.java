package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import com.quatetix.jcajce.provider.asymmetric.ec.bc.BCECGenParameterSpec;

/**
 * 用于代表生成ECDSABIP密钥对的参数
 * @see com.quatetix.jcajce.provider.asymmetric.ec.bcbip.SwBCBipKeyPairGeneratorSpi.ECDSABip
 */
public class SwBCBipAlgorithmParameterSpec extends BCECGenParameterSpec {
    private String keyPath;
    private int chain;

    /**
     * @param keyIndex         内部密钥索引 1-20000000
     * @param keyPath          keyPath
     * @param pin              用户PIN
     */
    @Deprecated
    public SwBCBipAlgorithmParameterSpec(int keyIndex, String keyPath, String pin) {
        // Keeps the old three-argument form working by defaulting chain to 1.
        this(keyIndex, keyPath, pin, 1);
    }


    /**
     * @param keyIndex         内部密钥索引 1-20000000
     * @param keyPath          keyPath
     * @param pin              用户PIN
     * @param chain            Chain
     */
    public SwBCBipAlgorithmParameterSpec(int keyIndex, String keyPath, String pin, int chain) {
        super(keyIndex, pin);
        // Only null and over-long paths fail here. An empty or blank path passes, and the key pair
        // generator's initialize rejects it by trimmed length.
        if (keyPath == null || keyPath.length() > 512) {
            throw new IllegalArgumentException("The length of keyPath should be 1 - 512");
        }
        // Zero is accepted; only negative chains fail.
        if (chain < 0) {
            throw new IllegalArgumentException("The chain should be bigger than 0");
        }
        this.keyPath = keyPath;
        this.chain = chain;
    }

    /**
     * @return keyPath
     */
    public String getKeyPath() {
        return keyPath;
    }

    /**
     * @return chain
     */
    public int getChain() {
        return chain;
    }

}
