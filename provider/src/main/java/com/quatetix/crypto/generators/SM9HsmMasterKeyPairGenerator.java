/*
 * Produces SM9 master key pairs from the HSM, either for a master key stored in the device or as a
 * new pair generated by it. A positive keyIndex in the parameters selects the stored key, and only
 * its public values and pairG are fetched. A zero or negative index makes the device generate a
 * pair of keyBits bits. keyType 1 takes the signing branch with the Xa, Xb, Ya, Yb public form,
 * and any other value takes the encryption branch with X and Y. init stores the parameters and
 * must precede generateKeyPair, which obtains a device on each call.
 */
package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM9MasterKeyGenerationParameters;
import com.quatetix.crypto.params.SM9MasterPrivateKeyParameters;
import com.quatetix.crypto.params.SM9MasterPublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.util.ByteUtil;

/**
 * 生成 HSM 的 SM9 主密钥
 */
public class SM9HsmMasterKeyPairGenerator {

    /**
     * Set by init without null checks and read on every generateKeyPair call.
     */
    private SM9MasterKeyGenerationParameters param;

    public void init(SM9MasterKeyGenerationParameters param) {
        this.param = param;
    }

    public AsymmetricCipherKeyPair generateKeyPair() {
        ISDSCrypto device;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        String hsmIP = param.getHsmIP();
        int keyIndex = param.getKeyIndex();
        int keyType = param.getKeyType();
        // keyIndex alone decides the path; keyBits is read only when the device is to generate a
        // pair.
        if (keyIndex > 0)
            return generateInternalMasterKeyPair(device, keyIndex, keyType, hsmIP);
        else {
            int keyBits = param.getKeyBits();
            return generateExternalMasterKeyPair(device, keyType, keyBits, hsmIP);
        }
    }

    /**
     * 生成内部主密钥对
     *
     * @param device 设备
     * @param keyIndex 密钥索引
     * @param keyType 密钥类型
     * @param hsmIP HSM IP地址
     * @return AsymmetricCipherKeyPair
     */
    private AsymmetricCipherKeyPair generateInternalMasterKeyPair(ISDSCrypto device, int keyIndex, int keyType,
                                                                  String hsmIP) {
        SM9MasterPublicKeyParameters publicKeyParameters;
        int bits;
        // keyType 1 uses the sign master calls; every other value, including 0 or a negative one,
        // is handled as encryption.
        if (keyType == 1) {
            SM9refSignMasterPublicKey publicKey;
            try {
                publicKey = device.getSM9SignMasterPublicKey(keyIndex, hsmIP);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Get SM9 sign master public key error", e);
            }
            byte[] pairG;
            try {
                // pairG needs a second device call; if either call fails, generation stops with
                // that call's own message.
                pairG = device.getSM9SignMasterKeyPairG(keyIndex, hsmIP);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Get SM9 sign master pairG error", e);
            }

            // The bit length comes from the device, not from the keyBits in the parameters.
            bits = publicKey.getBits();
            byte[] xa = publicKey.getXa();
            byte[] xb = publicKey.getXb();
            byte[] ya = publicKey.getYa();
            byte[] yb = publicKey.getYb();

            publicKeyParameters = new SM9MasterPublicKeyParameters(hsmIP, keyIndex, bits, xa, xb, ya, yb, pairG);
        } else {
            SM9refEncMasterPublicKey publicKey;
            try {
                publicKey = device.getSM9EncMasterPublicKey(keyIndex, hsmIP);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Get SM9 enc master public key error", e);
            }
            byte[] pairG;
            try {
                pairG = device.getSM9EncMasterKeyPairG(keyIndex, hsmIP);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Get SM9 enc master pairG error", e);
            }

            bits = publicKey.getBits();
            byte[] x = publicKey.getX();
            byte[] y = publicKey.getY();

            publicKeyParameters = new SM9MasterPublicKeyParameters(hsmIP, keyIndex, bits, x, y, pairG);
        }

        // The private value s is only the int2bytes form of keyIndex; this path reads no secret
        // from the device, just the public key and pairG.
        byte[] s = ByteUtil.int2bytes(keyIndex);

        // The private half carries keyType, while the public half built above does not.
        SM9MasterPrivateKeyParameters privateKeyParameters =
                new SM9MasterPrivateKeyParameters(hsmIP, keyIndex, keyType, bits, s);

        return new AsymmetricCipherKeyPair(publicKeyParameters, privateKeyParameters);
    }

    /**
     * 生成外部主密钥对
     *
     * @param device 设备
     * @param keyType 密钥类型
     * @param keyBits 密钥比特数
     * @return 密钥对
     */
    private AsymmetricCipherKeyPair generateExternalMasterKeyPair(ISDSCrypto device, int keyType, int keyBits,
                                                                  String hsmIP) {
        SM9MasterPublicKeyParameters publicKeyParameters;
        SM9MasterPrivateKeyParameters privateKeyParameters;

        if (keyType == 1) {
            SM9refSignMasterKeyPair keyPair;
            try {
                // The device generates the pair at keyBits, and that requested keyBits, not a
                // length reported by the device, goes into both halves.
                keyPair = device.generateSM9SignMasterKeyPair(keyBits, hsmIP);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Get SM9 sign master public key error", e);
            }

            SM9refSignMasterPublicKey publicKey = keyPair.getPublicKey();
            // pairG arrives with the generated pair, so no second device call is needed here.
            byte[] pairG = keyPair.getPairG();

            byte[] xa = publicKey.getXa();
            byte[] xb = publicKey.getXb();
            byte[] ya = publicKey.getYa();
            byte[] yb = publicKey.getYb();

            // Neither half gets a keyIndex on this path; the private half carries the scalar s
            // that the device returned.
            publicKeyParameters = new SM9MasterPublicKeyParameters(hsmIP, keyBits, xa, xb, ya, yb, pairG);

            // FIXME 签名私钥可能不适合直接保存到应用端
            privateKeyParameters = new SM9MasterPrivateKeyParameters(hsmIP, keyType, keyBits,
                    keyPair.getPrivateKey().getS());
        } else {
            SM9refEncMasterKeyPair keyPair;
            try {
                keyPair = device.generateSM9EncMasterKeyPair(keyBits, hsmIP);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Get SM9 sign master public key error", e);
            }

            SM9refEncMasterPublicKey publicKey = keyPair.getPublicKey();
            byte[] pairG = keyPair.getPairG();

            byte[] x = publicKey.getX();
            byte[] y = publicKey.getY();

            // This mirrors the signing branch, but with the two-coordinate public key.
            publicKeyParameters = new SM9MasterPublicKeyParameters(hsmIP, keyBits, x, y, pairG);

            // FIXME 加密私钥可能不适合直接保存到应用端
            privateKeyParameters = new SM9MasterPrivateKeyParameters(hsmIP, keyType, keyBits,
                    keyPair.getPrivateKey().getS());
        }

        return new AsymmetricCipherKeyPair(publicKeyParameters, privateKeyParameters);
    }
}
