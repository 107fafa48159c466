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
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.KeyIndexUtil;

import java.math.BigInteger;

/**
 * Produces SM2 key pairs through the HSM. A strength below 65536 asks the device for a new pair. A
 * larger value carries an index in bits 16 and up, and selects an SM2 key already stored in the
 * device.
 */
public class SM2HsmKeyPairGenerator
    extends SM2KeyPairGenerator
{
    private SM2KeyGenerationParameters param;

    public AsymmetricCipherKeyPair generateKeyPair()
    {
        int strength = param.getStrength();
        ISDSCrypto device = null;
        try{
            device = SwxaDeviceFactory.getInstance();
        }catch(Exception e){
            throw new RuntimeCryptoException("Get HSM device instance error",e);
        }
        // Strength values of 65536 and above carry an internal key index in the upper bits
        if(strength >= (Short.MAX_VALUE + 1) << 1){
            // The low 16 bits are dropped here. For example, strength 131328 (2 << 16 | 256) gives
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
            // The bit length comes from the device public key, not from the strength.
            int bits = 0;
            BigInteger x = null;
            BigInteger y = null;
            try {
                SM2refPublicKey publicKey = device.getSM2PublicKey(keyIndex,keyType);
                bits = publicKey.getBits();
                x = BigIntegerUitl.toPositiveInteger(publicKey.getX());
                y = BigIntegerUitl.toPositiveInteger(publicKey.getY());
            } catch (Exception ex) {
                throw new RuntimeCryptoException("Get SM2 public key error",ex);
            }
            // The private key stays in the device; d only holds the index
            BigInteger d = new BigInteger(exIndex+"");
            return new AsymmetricCipherKeyPair(
                    new SM2KeyParameters(keyIndex,keyType,bits,false,x,y),
                    new SM2PrivateKeyParameters(keyIndex,keyType,bits,x,y,d));
        }else{
        	SM2refKeyPair keyPair = null;
            try {
                // Strength is passed to the device unchanged and is always below 65536 here.
                keyPair = device.generateSM2KeyPair(strength);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Generate SM2 key pair error",e);
            }
        	SM2refPrivateKey privateKey  = null;
        	SM2refPublicKey publicKey = null;
            BigInteger d = null;
            BigInteger x = null;
            BigInteger y = null;
            privateKey = keyPair.getPrivateKey();
            d = BigIntegerUitl.toPositiveInteger(privateKey.getD());
            publicKey = keyPair.getPublicKey();
            x = BigIntegerUitl.toPositiveInteger(publicKey.getX());
            y = BigIntegerUitl.toPositiveInteger(publicKey.getY());
            // Bits come from the returned public key rather than from the requested strength.
            int bits = publicKey.getBits();
            return new AsymmetricCipherKeyPair(
                    new SM2KeyParameters(bits,false,x,y),
                    new SM2PrivateKeyParameters(bits,x,y,d));
        }
    }

    /**
     * This overrides the superclass init and skips its check that rejects strengths of 65536 and
     * above. That is what lets index-bearing strengths reach generateKeyPair.
     */
    public void init(
    		KeyGenerationParameters parameters)
    {
        this.param = (SM2KeyGenerationParameters)parameters;
    }
}
