/*
 * Produces DSA key pairs from the HSM, either by asking the device for a fresh pair or by reading
 * back a key it already stores. init stores the generation parameters, and generateKeyPair reads
 * only their strength. Below 0x10000 the strength is the key size for device generation; from
 * 0x10000 up its upper bits select an internal key. In both cases the device byte fields become
 * BigIntegers, which are packed into DSAParameters and then into public and private key
 * parameters.
 */
package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.DSAKeyGenerationParameters;
import com.quatetix.crypto.params.DSAParameters;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;
import com.quatetix.crypto.params.DSAPublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.KeyIndexUtil;

import java.math.BigInteger;

public class DSAHsmKeyPairGenerator extends DSAKeyPairGenerator {
    /**
     * Set only by init; generateKeyPair dereferences it, so it must not run before init.
     */
    private DSAKeyGenerationParameters param;

    @Override
    public AsymmetricCipherKeyPair generateKeyPair() {
        int strength = param.getStrength();
        ISDSCrypto device = null;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        // strengths of 0x10000 and above carry an internal key index in the upper bits
        if (strength >= 0x10000) {
            // The packed index is the strength shifted down 16 bits, e.g. strength 0x50000 gives
            // exIndex 5, which KeyIndexUtil splits into key index and key type.
            int exIndex = strength >> 16;
            KeyIndexUtil.KeyIndexStruct struct = null;
            try {
                struct = KeyIndexUtil.parse2KeyIndex(exIndex);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Trans key index error", e);
            }
            int keyIndex = struct.keyIndex;
            int keyType = struct.keyType;
            BigInteger p = null;
            BigInteger q = null;
            BigInteger g = null;
            IDSArefPublicKey publicKey;
            try {
                // The device public key struct carries p, q and g along with the public value, so
                // the domain parameters come from the device key and not from the init parameters.
                publicKey = device.getDSAPublicKey(keyIndex, keyType);
            } catch (Exception ex) {
                throw new RuntimeCryptoException("Get internal DSA public key error", ex);
            }

            byte[] pBytes = publicKey.getP();
            byte[] qBytes = publicKey.getQ();
            byte[] gBytes = publicKey.getG();
            byte[] pubkeyBytes = publicKey.getPubkey();
            p = BigIntegerUitl.toPositiveInteger(pBytes);
            q = BigIntegerUitl.toPositiveInteger(qBytes);
            g = BigIntegerUitl.toPositiveInteger(gBytes);
            DSAParameters dsaParams = new DSAParameters(p, q, g);
            BigInteger pub = BigIntegerUitl.toPositiveInteger(pubkeyBytes);

            // No secret leaves the device here: the private value x is the packed index itself
            // (exIndex 5 gives x = 5), and both halves carry keyIndex and keyType to name the
            // stored key.
            BigInteger x = new BigInteger(exIndex + "");
            return new AsymmetricCipherKeyPair(
                    new DSAPublicKeyParameters(keyIndex, keyType, publicKey.getBits(), pub, dsaParams),
                    new DSAPrivateKeyParameters(keyIndex, keyType, publicKey.getBits(), x, dsaParams)
            );
        } else {
            DSArefKeyPair keyPair = null;
            try {
                // A strength under 0x10000, e.g. 2048, is passed as the key size, and the device
                // returns both halves.
                keyPair = device.generateDSAKeyPair(strength);
            } catch (Exception ex) {
                throw new RuntimeCryptoException("Generate DSA key pair error", ex);
            }
            // Every field is read from the private key struct, which holds p, q, g, the public
            // value and the private value; the returned pair has no index and holds the key values
            // themselves.
            IDSArefPrivateKey privateKey = keyPair.getPrivateKey();
            byte[] pBytes = privateKey.getP();
            byte[] qBytes = privateKey.getQ();
            byte[] gBytes = privateKey.getG();
            byte[] pubkeyBytes = privateKey.getPubkey();
            byte[] privkeyBytes = privateKey.getPrivkey();
            BigInteger p = BigIntegerUitl.toPositiveInteger(pBytes);
            BigInteger q = BigIntegerUitl.toPositiveInteger(qBytes);
            BigInteger g = BigIntegerUitl.toPositiveInteger(gBytes);
            DSAParameters dsaParams = new DSAParameters(p, q, g);
            BigInteger pub = BigIntegerUitl.toPositiveInteger(pubkeyBytes);
            BigInteger pri = BigIntegerUitl.toPositiveInteger(privkeyBytes);
            return new AsymmetricCipherKeyPair(
                    new DSAPublicKeyParameters(privateKey.getBits(), pub, dsaParams),
                    new DSAPrivateKeyParameters(privateKey.getBits(), pri, dsaParams)
            );

        }
    }

    @Override
    public void init(KeyGenerationParameters param) {
        this.param = (DSAKeyGenerationParameters) param;
    }
}
