package com.quatetix.jcajce.provider.asymmetric.sm9;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Carries SM9 operation inputs in three combinations: a sign master public key with an optional
 * hid, an encryption master public key with hid and encMode, or encMode alone. Fields are boxed,
 * so values a constructor does not set stay null.
 */
public class SM9AlgorithmParameterSpec implements AlgorithmParameterSpec {

    private JCESM9MasterPublicKey masterPublicKey;

    private Byte hid;

    private Integer encMode;

    public SM9AlgorithmParameterSpec(JCESM9MasterPublicKey masterPublicKey) {

        // A null key or an encryption master key is rejected, so this form holds only sign master
        // keys.
        if(masterPublicKey == null || !masterPublicKey.isSign())
        {
            throw new IllegalArgumentException("Must be sign master public key");
        }

        this.masterPublicKey = masterPublicKey;
    }

    public SM9AlgorithmParameterSpec(JCESM9MasterPublicKey masterPublicKey,byte hid) {
        this(masterPublicKey);
        this.hid = hid;
    }

    public SM9AlgorithmParameterSpec(JCESM9MasterPublicKey masterPublicKey,byte hid,int encMode) {
        // This form inverts the role check and accepts only encryption master keys.
        if(masterPublicKey == null || masterPublicKey.isSign())
        {
            throw new IllegalArgumentException("Must be enc master public key");
        }
        // encMode must be exactly 0 or 1; for example, 2 throws.
        if(encMode !=0 && encMode !=1)
        {
            throw new IllegalArgumentException("encMode should be 0 or 1");
        }
        this.masterPublicKey = masterPublicKey;
        this.hid = hid;
        this.encMode = encMode;
    }

    public SM9AlgorithmParameterSpec(int encMode){
        if(encMode !=0 && encMode !=1)
        {
            throw new IllegalArgumentException("encMode should be 0 or 1");
        }
        // Here masterPublicKey and hid stay null.
        this.encMode = encMode;
    }

    public JCESM9MasterPublicKey getMasterPublicKey() {
        return masterPublicKey;
    }

    public Byte getHid() {
        return hid;
    }

    public Integer getEncMode() {
        return encMode;
    }
}
