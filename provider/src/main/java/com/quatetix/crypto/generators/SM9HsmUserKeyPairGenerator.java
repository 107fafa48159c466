/*
 * Produces SM9 user key pairs from an HSM device that init obtains once and keeps for later calls.
 * A positive keyIndex only checks that a user key exists in the device, and builds a pair whose
 * private values are the index bytes. Otherwise the device derives a user private key from a
 * master key, named either by its index or by its exported scalar s. keyType 1 selects the signing
 * form and any other value the encryption form.
 */
package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM9MasterPrivateKeyParameters;
import com.quatetix.crypto.params.SM9UserKeyGenerationParameters;
import com.quatetix.crypto.params.SM9UserPrivateKeyParameters;
import com.quatetix.crypto.params.SM9UserPublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.util.ByteUtil;

/**
 * 用于在 HSM 生成 SM9 的用户密钥
 */
public class SM9HsmUserKeyPairGenerator {
    private SM9UserKeyGenerationParameters param;
    /**
     * Obtained once in init and reused by every generateKeyPair call on this instance; calling
     * generateKeyPair before init fails on the null param.
     */
    private ISDSCrypto device;

    /**
     * The parameters are stored before the device is fetched, so a factory failure leaves param
     * set while device keeps its earlier value.
     */
    public void init(SM9UserKeyGenerationParameters param) {
        this.param = param;
        try {
            this.device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
    }

    public AsymmetricCipherKeyPair generateKeyPair() {
        int keyIndex = param.getKeyIndex();
        int keyType = param.getKeyType();
        int keyBits = param.getKeyBits();
        byte[] userId = param.getUserId();
        String hsmIP = param.getHsmIP();

        // A positive keyIndex means a user key already in the device; hid and the master key are
        // then never read.
        if (keyIndex > 0) {
            return generateInternalUserKeyPair(keyIndex, keyType, keyBits, userId, hsmIP);
        }

        byte hid = param.getHid();
        // The master key must not be null on this path, because generateExternalUserKeyPair calls
        // its getKeyIndex first.
        SM9MasterPrivateKeyParameters masterPrivateKeyParameters = param.getMasterPrivateKey();

        return generateExternalUserKeyPair(keyType, keyBits, hid, userId, masterPrivateKeyParameters, hsmIP);
    }

    /**
     * 生成内部密钥对
     *
     * @param keyIndex 密钥索引
     * @param keyType  密钥类型
     * @param keyBits  密钥比特数
     * @param userId   用户ID
     * @param hsmIP    集群密码机IP地址
     * @return AsymmetricCipherKeyPair
     */
    private AsymmetricCipherKeyPair generateInternalUserKeyPair(int keyIndex, int keyType, int keyBits,
                                                                byte[] userId, String hsmIP) {

        // The existence check maps keyType 1 to type 11 and every other value to 13, while the
        // keyType used afterwards stays the caller's value.
        int type = keyType == 1 ? 11 : 13;
        try {
            // A missing key stops generation before any parameters are built; a CryptoException
            // from the check itself is wrapped with the second message.
            if (!device.isKeyExisting(keyIndex, type)) {
                throw new RuntimeCryptoException("Key is not existing: keyIndex=" + keyIndex + ",keyType=" + keyType);
            }
        } catch (CryptoException e) {
            throw new RuntimeCryptoException("Fail to get key status: keyIndex=" + keyIndex + ",keyType=" + keyType, e);
        }
        SM9UserPrivateKeyParameters privateKeyParameters;
        // The same index array fills every private slot, two for signing and four for encryption,
        // so keyIndex 7 puts int2bytes(7) in each slot.
        byte[] s = ByteUtil.int2bytes(keyIndex);
        if (keyType == 1) {
            privateKeyParameters = new SM9UserPrivateKeyParameters(hsmIP, keyIndex, keyBits, s, s, userId);
        } else {
            privateKeyParameters = new SM9UserPrivateKeyParameters(hsmIP, keyIndex, keyBits,
                    s, s, s, s, userId);
        }

        SM9UserPublicKeyParameters publicKeyParameters = new SM9UserPublicKeyParameters(hsmIP, keyType, keyBits, userId);

        return new AsymmetricCipherKeyPair(publicKeyParameters, privateKeyParameters);
    }

    /**
     * 生成外部密钥对
     *
     * @param keyType             密钥类型
     * @param keyBits             密钥比特数
     * @param hid                 HID
     * @param userId              用户ID
     * @param masterPrivateKey    主私钥
     * @param hsmIP               集群密码机IP地址
     * @return AsymmetricCipherKeyPair
     */
    private AsymmetricCipherKeyPair generateExternalUserKeyPair(
            int keyType, int keyBits, byte hid, byte[] userId,
            SM9MasterPrivateKeyParameters masterPrivateKey, String hsmIP) {
        // A positive master index makes the device use its stored master key; otherwise a master
        // key structure is rebuilt from the exported scalar s.
        int masterKeyIndex = masterPrivateKey.getKeyIndex();

        SM9UserPrivateKeyParameters privateKeyParameters;

        if (keyType == 1) {
            SM9refSignUserPrivateKey privateKey;
            try {
                if (masterKeyIndex > 0) {
                    privateKey = device.generateSM9SignUserPrivateKey(masterKeyIndex, hid, userId, hsmIP);
                } else {
                    privateKey = device.generateSM9SignUserPrivateKey(
                            new SM9refSignMasterPrivateKey(masterPrivateKey.getS()), hid, userId, hsmIP);
                }
            } catch (CryptoException e) {
                throw new RuntimeCryptoException("Generate SM9 sign user private key error", e);
            }

            // A signing user private key comes back as a single point x, y, stored with keyIndex
            // 0.
            byte[] x = privateKey.getX();
            byte[] y = privateKey.getY();

            privateKeyParameters = new SM9UserPrivateKeyParameters(hsmIP, 0, keyBits, x, y, userId);
        } else {
            SM9refEncUserPrivateKey privateKey;
            try {
                if (masterKeyIndex > 0) {
                    privateKey = device.generateSM9EncUserPrivateKey(masterKeyIndex, hid, userId, hsmIP);
                } else {
                    privateKey = device.generateSM9EncUserPrivateKey(
                            new SM9refEncMasterPrivateKey(masterPrivateKey.getS()), hid, userId, hsmIP);
                }
            } catch (CryptoException e) {
                throw new RuntimeCryptoException("Generate SM9 sign user private key error", e);
            }

            // The encryption user key has the four-part Xa, Xb, Ya, Yb form, the reverse of the
            // master keys, where signing has four parts.
            byte[] xa = privateKey.getXa();
            byte[] xb = privateKey.getXb();
            byte[] ya = privateKey.getYa();
            byte[] yb = privateKey.getYb();

            privateKeyParameters = new SM9UserPrivateKeyParameters(hsmIP, 0, keyBits, xa, xb, ya, yb, userId);
        }

        // keyBits here comes from the parameters, not from the device result.
        SM9UserPublicKeyParameters publicKeyParameters = new SM9UserPublicKeyParameters(hsmIP, keyType, keyBits,
                userId);

        return new AsymmetricCipherKeyPair(publicKeyParameters, privateKeyParameters);
    }
}
