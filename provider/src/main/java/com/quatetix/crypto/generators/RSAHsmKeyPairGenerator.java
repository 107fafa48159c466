/*
 * Turns RSAKeyGenerationParameters into an RSA key pair by asking the HSM device, along one of
 * three paths chosen in generateKeyPair. When the parameters carry an HsmKeyParameter, or the
 * strength is 65536 or more, the public key of a key already held in the device is read. In that
 * case the private half is built from the public values, an index in d and fixed CRT values.
 * Otherwise the device generates a new pair at the given strength, and its CRT components are
 * converted with toPositiveInteger into the private parameters. init must run first, since
 * generateKeyPair reads the field it stores, and a device instance is fetched on every call.
 */
package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.RSAKeyGenerationParameters;
import com.quatetix.crypto.params.RSAKeyParameters;
import com.quatetix.crypto.params.RSAPrivateCrtKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.KeyIndexUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * 用于生成RSA HSM密钥对
 * Produces RSA key pairs through the HSM. A strength below 65536 is a bit length for a new device
 * key pair. A larger value carries an index in bits 16 and up, and selects an RSA key already
 * stored in the device.
 */
public class RSAHsmKeyPairGenerator extends RSAKeyPairGenerator {

    /**
     * Set by init and read by every generateKeyPair call; if init was never called,
     * generateKeyPair fails with NullPointerException once the device has been obtained.
     */
    private RSAKeyGenerationParameters param;

    @Override
    public void init(KeyGenerationParameters param) {
        // Any other KeyGenerationParameters subtype fails here with ClassCastException, and the
        // parent's init is never run. Unlike the software generator, no strength limit is
        // checked here, so index-bearing strengths are accepted.
        this.param = (RSAKeyGenerationParameters) param;
    }

    @Override
    public AsymmetricCipherKeyPair generateKeyPair() {
        ISDSCrypto device = null;
        try {
            // The device is fetched anew on each call, and a factory failure reaches the caller as
            // RuntimeCryptoException with the cause kept.
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        String hsmIP = param.getHsmIP();
        // An explicit HsmKeyParameter takes priority: when it is present the strength is never
        // inspected, and hsmIP is passed on to the device lookup.
        if (param.getHsmKeyParameter() != null) {
            HsmKeyParameter hsmKeyParameter = param.getHsmKeyParameter();
            return generateInternalKeyPair(device, hsmKeyParameter, hsmIP);
        }

        int strength = param.getStrength();
        // Strength values of 65536 and above carry an internal key index in the upper bits
        if(strength >= 1 << 16){
            // Shifting right by 16 drops the low 16 bits, so strength 198656 (3 << 16 plus 2048)
            // gives exIndex 3; the low bits play no part on this path.
            int exIndex = strength >> 16;
            KeyIndexUtil.KeyIndexStruct struct = null;
            try {
                // parse2KeyIndex splits exIndex into the device index and key type used below; a
                // parse failure is wrapped, so struct is read only after a successful parse.
                struct = KeyIndexUtil.parse2KeyIndex(exIndex);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Trans key index error",e);
            } 
            int keyIndex = struct.keyIndex;
            int keyType = struct.keyType;
            IRSArefPublicKey publicKey = null;
            BigInteger e = null;
            BigInteger n = null;
            try {
				// This path calls the two-argument getRSAPublicKey, without the hsmIP that the
				// HsmKeyParameter path passes.
				publicKey = device.getRSAPublicKey(keyIndex, keyType);
				// toPositiveInteger turns the device byte arrays for exponent and modulus into the
				// BigIntegers shared by both halves of the pair.
				e = BigIntegerUitl.toPositiveInteger(publicKey.getE());
				n = BigIntegerUitl.toPositiveInteger(publicKey.getM());
			} catch (Exception ex) {
				throw new RuntimeCryptoException("Get internal RSA public key error",ex);
			}
            // The private key stays in the device; d holds the index and the CRT values are fixed fillers
            BigInteger d = new BigInteger(exIndex+"");
            BigInteger p1 = null;
            BigInteger p2 = null;
            BigInteger q1 = null;
            BigInteger q2 = null;
            BigInteger coef = null;
            try {
            	// Each filler is built from the UTF-8 bytes of the text, read as a big-endian
            	// two's-complement value, not by parsing the text as hex digits.
            	p1 = new BigInteger("ff3563654cf386303bf992e36d247c426a49582bce1176ef0141e07ca5cebe36f1bfd17168d93bebe4f793f138426f25271111bbbde41b26ae5b0e08ad34e29d".getBytes("UTF-8"));
                p2 = new BigInteger("2efc3edef58e42763465786a4249c9ed74edf7121cb76198c840f5c47f60ce5e420ef1a99e6ca5eaa643059dec32db231225e58aafeaaf00972ddbbee0799ed9".getBytes("UTF-8"));
                q1 = new BigInteger("567770b31f3ca54498ce0e4f150a97b2f51ec65e2c9140fb9032dfa0f14223965d34993dfcccdee4eb2eaa46647e1a0dd769d6282d46dff04ca4cac482effe71".getBytes("UTF-8"));
                q2 = new BigInteger("2a56191b994dacb8a275c2e594d14f1cda5e3955324f2d8fcdca7ab5d093108961e7fbe304e44eb8f838b247f37aaf6f343169974e6a8b1277b6b3867f2744d9".getBytes("UTF-8"));
                coef = new BigInteger("750602341519eb77e4311c9e91a31c5677d3b6e88d8be594436b110573afc8a5e4e4957495ad88624958ff732f97f0d71a37cd64abbf260ff9907a0c68c027f4".getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				// getBytes(String) declares a checked exception, although every Java platform must
				// support UTF-8; the cause is not chained here.
				throw new RuntimeCryptoException(" p1,q1,p2,q2 getbytes UTF-8 error.");
			}
            // Both halves carry keyIndex, keyType and the bit length reported by the device, but
            // no hsmIP, unlike the pair built by generateInternalKeyPair.
            return new AsymmetricCipherKeyPair(
                    new RSAKeyParameters(keyIndex,keyType,publicKey.getBits(),false,n,e),
                    new RSAPrivateCrtKeyParameters(keyIndex,keyType,publicKey.getBits(),n,e,d,p1,p2,q1,q2,coef));
        }
        // Strengths below 65536, including zero and negative values, go unchanged to device
        // generation.
        return generateExternalKeyPair(device, strength, hsmIP);
    }

    /**
     * 生成内部密钥对
     * @param device 设备
     * @param hsmKeyParameter HSM密钥参数
     * @return AsymmetricCipherKeyPair
     */
    private AsymmetricCipherKeyPair generateInternalKeyPair(ISDSCrypto device, HsmKeyParameter hsmKeyParameter, String hsmIP) {
        // Index and type are used as the HsmKeyParameter gives them, without the KeyIndexUtil
        // parsing that the strength path applies.
        int keyIndex = hsmKeyParameter.getKeyIndex();
        int keyType = hsmKeyParameter.getKeyType();

        // 获取公钥
        IRSArefPublicKey publicKey;
        try {
            // Here the lookup passes hsmIP together with the index and type.
            publicKey = device.getRSAPublicKey(keyIndex, keyType, hsmIP);
        } catch (Exception ex) {
            throw new RuntimeCryptoException("Get internal RSA public key error", ex);
        }
        // 构造公钥参数
        BigInteger e = BigIntegerUitl.toPositiveInteger(publicKey.getE());
        BigInteger n = BigIntegerUitl.toPositiveInteger(publicKey.getM());
        // 私钥保存在HSM内部，私钥参数以索引和固定值占位
        BigInteger d = new BigInteger(hsmKeyParameter.getsIndex() + "");
        // d above is the decimal value of getsIndex(), separate from keyIndex, so an sIndex of 5
        // gives d = 5. These fillers match the strength path but use StandardCharsets.UTF_8, so no
        // checked exception can arise.
        BigInteger p1 = new BigInteger("ff3563654cf386303bf992e36d247c426a49582bce1176ef0141e07ca5cebe36f1bfd17168d93bebe4f793f138426f25271111bbbde41b26ae5b0e08ad34e29d".getBytes(StandardCharsets.UTF_8));
        BigInteger p2 = new BigInteger("2efc3edef58e42763465786a4249c9ed74edf7121cb76198c840f5c47f60ce5e420ef1a99e6ca5eaa643059dec32db231225e58aafeaaf00972ddbbee0799ed9".getBytes(StandardCharsets.UTF_8));
        BigInteger q1 = new BigInteger("567770b31f3ca54498ce0e4f150a97b2f51ec65e2c9140fb9032dfa0f14223965d34993dfcccdee4eb2eaa46647e1a0dd769d6282d46dff04ca4cac482effe71".getBytes(StandardCharsets.UTF_8));
        BigInteger q2 = new BigInteger("2a56191b994dacb8a275c2e594d14f1cda5e3955324f2d8fcdca7ab5d093108961e7fbe304e44eb8f838b247f37aaf6f343169974e6a8b1277b6b3867f2744d9".getBytes(StandardCharsets.UTF_8));
        BigInteger coef = new BigInteger("750602341519eb77e4311c9e91a31c5677d3b6e88d8be594436b110573afc8a5e4e4957495ad88624958ff732f97f0d71a37cd64abbf260ff9907a0c68c027f4".getBytes(StandardCharsets.UTF_8));

        // 构造密钥对
        return new AsymmetricCipherKeyPair(new RSAKeyParameters(hsmIP, keyIndex, keyType, publicKey.getBits(),
                false, n, e),
                new RSAPrivateCrtKeyParameters(hsmIP, keyIndex, keyType, publicKey.getBits(), n, e,
                        d, p1, p2, q1, q2, coef));
    }

    /**
     * 生成外部密钥对
     * @param device 设备
     * @param strength 强度
     * @param hsmIP HSM IP地址
     * @return AsymmetricCipherKeyPair
     */
    private AsymmetricCipherKeyPair generateExternalKeyPair(ISDSCrypto device, int strength, String hsmIP) {
        // 生成密钥
        RSArefKeyPair keyPair;
        try {
            BigInteger exponent = param.getPublicExponent();
            // A null exponent or 65537 uses the device call without an exponent. Any other exponent
            // is passed through intValue, which keeps only its low 32 bits.
            if(exponent != null && exponent.intValue() != 65537){
                // This overload takes no hsmIP, so only the null or 65537 case passes the address
                // to the device.
                keyPair = device.generateRSAKeyPair(strength,exponent.intValue());
            }else{
                keyPair = device.generateRSAKeyPair(strength, hsmIP);
            }
        } catch (Exception ex) {
            throw new RuntimeCryptoException("Generate RSA key pair error", ex);
        }

        // Only the private key of the device pair is read; it also carries e and the modulus, so
        // the public half is derived from it.
        IRSArefPrivateKey privateKey = keyPair.getPrivateKey();

        // 构造公钥参数
        BigInteger e = BigIntegerUitl.toPositiveInteger(privateKey.getE());
        BigInteger n = BigIntegerUitl.toPositiveInteger(privateKey.getM());

        // 构造私钥参数
        BigInteger d = BigIntegerUitl.toPositiveInteger(privateKey.getD());
        // p1 and p2 hold the two primes, while q1 and q2 hold the values from getPexp1 and
        // getPexp2.
        BigInteger p1 = BigIntegerUitl.toPositiveInteger(privateKey.getPrime1());
        BigInteger p2 = BigIntegerUitl.toPositiveInteger(privateKey.getPrime2());
        BigInteger q1 = BigIntegerUitl.toPositiveInteger(privateKey.getPexp1());
        BigInteger q2 = BigIntegerUitl.toPositiveInteger(privateKey.getPexp2());
        // getCoef completes the CRT set; the resulting pair holds the device-generated values
        // together with hsmIP, but no index or type.
        BigInteger coef = BigIntegerUitl.toPositiveInteger(privateKey.getCoef());

        // 构造密钥对
        return new AsymmetricCipherKeyPair(new RSAKeyParameters(hsmIP, privateKey.getBits(),
                false, n, e),
                new RSAPrivateCrtKeyParameters(hsmIP, privateKey.getBits(), n, e,
                        d, p1, p2, q1, q2, coef));
    }
}
