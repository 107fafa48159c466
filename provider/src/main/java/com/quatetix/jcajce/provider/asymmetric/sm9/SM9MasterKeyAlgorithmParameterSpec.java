/*
 * Carries the settings for master key pair generation: a positive key index, a key type of sign
 * (1) or encryption (2), and an optional device IP checked with IpUtil.ipCheck. The keyType-only
 * constructors instead produce a spec with index 0.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import com.quatetix.devicev4.util.IpUtil;

import java.security.spec.AlgorithmParameterSpec;

public class SM9MasterKeyAlgorithmParameterSpec implements AlgorithmParameterSpec {
    public static final int KEY_TYPE_SIGN = 1;
    public static final int KEY_TYPE_ENC = 2;
    private int keyIndex;
    private int keyType;
    private String hsmIP;

    public SM9MasterKeyAlgorithmParameterSpec(int keyIndex, int keyType) {
        // Zero and negative indexes are rejected here; index 0 is reachable only through the
        // keyType-only constructors.
        if (keyIndex <= 0) throw new IllegalArgumentException("The index should be bigger than 0");
        if (keyType != KEY_TYPE_SIGN && keyType != KEY_TYPE_ENC)
            throw new IllegalArgumentException("The type should be 0 or 1 or 2");

        this.keyIndex = keyIndex;
        this.keyType = keyType;
    }

    public SM9MasterKeyAlgorithmParameterSpec(int keyIndex, int keyType, String hsmIP) {
        this(keyIndex,keyType);
        // A null IP is allowed and skips the format check.
        if (hsmIP != null && !IpUtil.ipCheck(hsmIP)) throw new IllegalArgumentException("Invalid hsmIP : " + hsmIP);
        this.hsmIP = hsmIP;
    }

    public SM9MasterKeyAlgorithmParameterSpec(int keyType) {
        // Passes index 1 to get past the positive-index check, then overwrites it with 0. For
        // example, new SM9MasterKeyAlgorithmParameterSpec(2) ends with keyIndex 0 and keyType 2.
        this(1,keyType);
        keyIndex =0;
    }

    public SM9MasterKeyAlgorithmParameterSpec(int keyType, String hsmIP) {
        this(1,keyType,hsmIP);
        keyIndex =0;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public int getKeyType() {
        return keyType;
    }

    public String getHsmIP() {
        return hsmIP;
    }
}
