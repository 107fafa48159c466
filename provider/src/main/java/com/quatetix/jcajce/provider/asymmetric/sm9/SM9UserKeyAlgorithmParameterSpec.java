/*
 * Extends the master key spec with what user key generation needs: a non-empty user ID and either
 * an internal key index or a master private key with a hid. Constructors taking a master private
 * key use that key's type and leave the inherited key index at 0. The user key pair generator
 * reads that 0 as the choice to derive from the supplied key.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

public class SM9UserKeyAlgorithmParameterSpec extends SM9MasterKeyAlgorithmParameterSpec {
    private JCESM9MasterPrivateKey masterPrivateKey;
    private byte hid;
    private  byte[] userId;

    public SM9UserKeyAlgorithmParameterSpec(int keyIndex,int type,byte[] userId) {
        this(keyIndex,type,userId,null);
    }

    /**
     * In this form hid stays 0 and masterPrivateKey stays null; the index must be positive, as
     * checked by the parent.
     */
    public SM9UserKeyAlgorithmParameterSpec(int keyIndex,int type,byte[] userId,String hsmIP) {
        super(keyIndex,type,hsmIP);
        if(userId==null||userId.length==0) throw new IllegalArgumentException("The userId is empty");
        // The caller's array is stored by reference, so later changes to it show through
        // getUserId.
        this.userId = userId;
    }

    public SM9UserKeyAlgorithmParameterSpec(JCESM9MasterPrivateKey masterPrivateKey,byte hid,byte[] userId) {
        this(masterPrivateKey,hid,userId,null);
    }

    public SM9UserKeyAlgorithmParameterSpec(JCESM9MasterPrivateKey masterPrivateKey,byte hid,byte[] userId,String hsmIP) {
        // Goes through the keyType-only parent constructor, so the key index becomes 0.
        super(masterPrivateKey.getKeyType(), hsmIP);
        if(userId==null||userId.length==0) throw new IllegalArgumentException("The userId is empty");
        if(masterPrivateKey==null)throw new IllegalArgumentException("The masterPrivateKey is empty");
        this.masterPrivateKey = masterPrivateKey;
        this.hid = hid;
        this.userId = userId;
    }

    public JCESM9MasterPrivateKey getMasterPrivateKey() {
        return masterPrivateKey;
    }

    public byte getHid() {
        return hid;
    }

    public byte[] getUserId() {
        return userId;
    }
}
