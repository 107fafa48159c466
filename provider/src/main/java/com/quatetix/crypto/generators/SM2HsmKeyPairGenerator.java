/*
 * Builds SM2 key pairs through the HSM device along the same three paths as the RSA generator. An
 * HsmKeyParameter, or a strength of 65536 or more, reads the public point of a key stored in the
 * device, and any other strength asks the device to generate a new pair. For stored keys the
 * private half repeats the public point and puts an index in d, while a generated pair carries the
 * real d from the device. init must be called before generateKeyPair, which reads the stored
 * parameters and obtains a device on each call.
 */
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
import com.quatetix.util.KeyIndexUtil;

import java.math.BigInteger;

/**
 * 用于生成SM2 HSM密钥对
 * Produces SM2 key pairs through the HSM. A strength below 65536 asks the device for a new pair. A
 * larger value carries an index in bits 16 and up, and selects an SM2 key already stored in the
 * device.
 */
public class SM2HsmKeyPairGenerator extends SM2KeyPairGenerator {

    /**
     * Null until init runs; a non-SM2 parameter type passed to init throws ClassCastException
     * before assignment, which leaves the earlier value in place.
     */
    private SM2KeyGenerationParameters param;

    @Override
    public void init(KeyGenerationParameters param) {
        // The parent's init is not called, so this field is the only place the parameters are
        // kept.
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
        // An HsmKeyParameter takes priority over the strength, which is then ignored.
        if (param.getHsmKeyParameter() != null) {
            HsmKeyParameter hsmKeyParameter = param.getHsmKeyParameter();
            return generateInternalKeyPair(device, hsmKeyParameter, hsmIP);
        }

        int strength = param.getStrength();
        // Strength values of 65536 and above carry an internal key index in the upper bits
        if(strength >= 1 << 16){
            // The upper 16 bits hold the index, so strength 131328 (2 << 16 plus 256) yields
            // exIndex 2.
            int exIndex = strength >> 16;
            KeyIndexUtil.KeyIndexStruct struct = null;
            try {
                struct = KeyIndexUtil.parse2KeyIndex(exIndex);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Trans key index error",e);
            } 
            int keyIndex = struct.keyIndex;
            int keyType = struct.keyType;
            int bits = 0;
            BigInteger x = null;
            BigInteger y = null;
            // A failure in the lookup or in either coordinate conversion becomes a
            // RuntimeCryptoException, so no half-filled values leave this block.
            try {
                // This is the two-argument lookup, without the hsmIP that generateInternalKeyPair
                // passes.
                SM2refPublicKey publicKey = device.getSM2PublicKey(keyIndex,keyType);
                bits = publicKey.getBits();
                x = BigIntegerUitl.toPositiveInteger(publicKey.getX());
                y = BigIntegerUitl.toPositiveInteger(publicKey.getY());
            } catch (Exception ex) {
                throw new RuntimeCryptoException("Get SM2 public key error",ex);
            }
            // The private key stays in the device; d only holds the index
            BigInteger d = new BigInteger(exIndex+"");
            // Both halves carry keyIndex and keyType but no hsmIP; d is the decimal exIndex, so
            // exIndex 2 gives d = 2.
            return new AsymmetricCipherKeyPair(
                    new SM2KeyParameters(keyIndex,keyType,bits,false,x,y),
                    new SM2PrivateKeyParameters(keyIndex,keyType,bits,x,y,d));
        }
        // Strengths below 65536 are handed to device generation unchanged.
        return generateExternalKeyPair(device, strength, hsmIP);
    }

    /**
     * 生成内部密钥对
     * @param device 设备
     * @param hsmKeyParameter HSM密钥参数
     * @return AsymmetricCipherKeyPair
     */
    private AsymmetricCipherKeyPair generateInternalKeyPair(ISDSCrypto device, HsmKeyParameter hsmKeyParameter, String hsmIP) {
        // Index and type are used as given, with no KeyIndexUtil parsing.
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

    /**
     * Asks the device for a new pair at the given strength and hsmIP, then converts d and the
     * public coordinates with toPositiveInteger. Both halves are built without an index or type.
     */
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
        BigInteger d = BigIntegerUitl.toPositiveInteger(privateKey.getD());

        // 构造公钥参数
        SM2refPublicKey publicKey = keyPair.getPublicKey();
        BigInteger x = BigIntegerUitl.toPositiveInteger(publicKey.getX());
        BigInteger y = BigIntegerUitl.toPositiveInteger(publicKey.getY());

        // The bit length comes from the device public key, not from the requested strength.
        int bits = publicKey.getBits();
        // 构造密钥对
        return new AsymmetricCipherKeyPair(new SM2KeyParameters(hsmIP, bits, false, x, y),
                new SM2PrivateKeyParameters(hsmIP, bits, x, y, d));
    }
}
