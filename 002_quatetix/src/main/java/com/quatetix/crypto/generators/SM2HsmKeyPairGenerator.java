package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM2KeyGenerationParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.util.BigIntegerUitl;

import java.math.BigInteger;

/**
 * 用于生成SM2 HSM密钥对
 */
public class SM2HsmKeyPairGenerator extends SM2KeyPairGenerator {

    private SM2KeyGenerationParameters param;

    @Override
    public void init(KeyGenerationParameters param) {
        // Any other parameter subtype fails here with ClassCastException, and generateKeyPair
        // assumes init was called.
        this.param = (SM2KeyGenerationParameters) param;
    }

    @Override
    public AsymmetricCipherKeyPair generateKeyPair() {
        ISDSCrypto device;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        String hsmIP = param.getHsmIP();
        // A non-null HSM key parameter reads the public point of an existing HSM key and ignores
        // strength; otherwise the device generates a new pair.
        if (param.getHsmKeyParameter() != null) {
            HsmKeyParameter hsmKeyParameter = param.getHsmKeyParameter();
            return generateInternalKeyPair(device, hsmKeyParameter, hsmIP);
        }

        int strength = param.getStrength();
        return generateExternalKeyPair(device, strength, hsmIP);
    }

    /**
     * 生成内部密钥对
     * @param device 设备
     * @param hsmKeyParameter HSM密钥参数
     * @return AsymmetricCipherKeyPair
     */
    private AsymmetricCipherKeyPair generateInternalKeyPair(ISDSCrypto device, HsmKeyParameter hsmKeyParameter, String hsmIP) {
        int keyIndex = hsmKeyParameter.getKeyIndex();
        int keyType = hsmKeyParameter.getKeyType();

        // 获取公钥
        SM2refPublicKey publicKey;
        try {
            publicKey = device.getSM2PublicKey(keyIndex, keyType, hsmIP);
        } catch (Exception ex) {
            throw new RuntimeCryptoException("Get SM2 public key error", ex);
        }
        // 构造公钥参数
        int bits = publicKey.getBits();
        BigInteger x = BigIntegerUitl.toPositiveInteger(publicKey.getX());
        BigInteger y = BigIntegerUitl.toPositiveInteger(publicKey.getY());
        // 私钥保存在HSM内部，私钥参数以索引占位
        BigInteger d = new BigInteger(hsmKeyParameter.getsIndex() + "");

        // 构造密钥对
        return new AsymmetricCipherKeyPair(new SM2KeyParameters(hsmIP, keyIndex, keyType, bits, false, x, y),
                new SM2PrivateKeyParameters(hsmIP, keyIndex, keyType, bits, x, y, d));
    }

    private AsymmetricCipherKeyPair generateExternalKeyPair(ISDSCrypto device, int strength, String hsmIP) {
        // 生成密钥
        SM2refKeyPair keyPair;
        try {
            keyPair = device.generateSM2KeyPair(strength, hsmIP);
        } catch (Exception e) {
            throw new RuntimeCryptoException("Generate SM2 key pair error", e);
        }

        // 构造私钥参数
        SM2refPrivateKey privateKey = keyPair.getPrivateKey();
        // On this path the private scalar d itself is returned to the application.
        BigInteger d = BigIntegerUitl.toPositiveInteger(privateKey.getD());

        // 构造公钥参数
        SM2refPublicKey publicKey = keyPair.getPublicKey();
        BigInteger x = BigIntegerUitl.toPositiveInteger(publicKey.getX());
        BigInteger y = BigIntegerUitl.toPositiveInteger(publicKey.getY());

        // bits is taken from the device's public key rather than from strength.
        int bits = publicKey.getBits();
        // 构造密钥对
        return new AsymmetricCipherKeyPair(new SM2KeyParameters(hsmIP, bits, false, x, y),
                new SM2PrivateKeyParameters(hsmIP, bits, x, y, d));
    }
}
