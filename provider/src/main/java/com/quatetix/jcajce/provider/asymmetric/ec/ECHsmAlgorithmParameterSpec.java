package com.quatetix.jcajce.provider.asymmetric.ec;

import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;

public class ECHsmAlgorithmParameterSpec extends HsmAlgorithmParameterSpec {

    private String name;

    public ECHsmAlgorithmParameterSpec(String stdName) {

        this(stdName, null);
    }

    public ECHsmAlgorithmParameterSpec(String stdName, String hsmIP) {

        // The key size passed up is always 256, whatever curve is named.
        super(256, hsmIP);

        // A null name is rejected with NullPointerException, and so is an empty or whitespace-only
        // name.
        if (stdName == null || stdName.trim().length() == 0) {
            throw new NullPointerException("stdName is null");
        }

        this.name = stdName;
    }

    /**
     * 内部密钥
     *
     * @param index key index
     * @param type  key type
     */
    public ECHsmAlgorithmParameterSpec(int index, int type) {
        // The index constructors leave name null.
        super(index, type);
    }

    /**
     * 内部密钥,指定密码机
     *
     * @param index key index
     * @param type  key type
     * @param hsmIP HSM address
     */
    public ECHsmAlgorithmParameterSpec(int index, int type, String hsmIP) {
        super(index, type, hsmIP);
    }

    public String getName() {
        return this.name;
    }

}
