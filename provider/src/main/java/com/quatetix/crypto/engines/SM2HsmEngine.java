/*
 * Performs SM2 encryption and decryption on the HSM from SwxaDeviceFactory, keeping only the key
 * locally. init unwraps the key, and processBlock picks the operation from the key's class. A
 * private key decrypts an encoded SM2 ciphertext structure after it is converted to the device's
 * cipher struct. Any other SM2 key encrypts, and the device's result is DER-encoded. In each
 * branch a key index of 0 sends the key values to the device, while any other index makes the
 * device use its own stored key of that index and type.
 */
package com.quatetix.crypto.engines;

import com.quatetix.asn1.pkcs.SM2CipherStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.PrintUtil;
import com.quatetix.util.Arrays;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.encoders.Hex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SM2 encryption engine that delegates encryption and decryption to the HSM device.
 */
public class SM2HsmEngine extends SM2Engine {
    /**
     * Shared provider logger; each diagnostic below is guarded by isLoggable(INFO), so hex dumps
     * of the input are built only when INFO logging is on.
     */
    private Logger logger = CryptoLogger.logger;

    @Override
    public void init(boolean forEncryption, CipherParameters param) {
        // A ParametersWithRandom wrapper is unwrapped and its random source is not kept; any other
        // parameter must itself be SM2KeyParameters or the cast throws ClassCastException.
        if (param instanceof ParametersWithRandom) {
            ParametersWithRandom rParam = (ParametersWithRandom) param;

            key = (SM2KeyParameters) rParam.getParameters();
        } else {
            key = (SM2KeyParameters) param;
        }
        // processBlock chooses encrypt or decrypt from the key's class, not from this flag.
        this.forEncryption = forEncryption;
    }

    @Override
    public byte[] processBlock(byte[] in, int inOff, int inLen) {
        if (key == null) {
            throw new IllegalStateException("SM2 engine not initialised");
        }
        ISDSCrypto device = null;
        try {
            // The device instance is fetched on each call rather than once at init.
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        byte[] out = null;
        // Only inLen bytes from inOff are used; e.g. inOff 4 and inLen 10 give the bytes at
        // positions 4 to 13.
        byte[] dataInput = Arrays.copyOfRange(in, inOff, inOff + inLen);

        // key index 0 means an external key held in the parameters
        int keyIndex = key.getKeyIndex();
        int keyType = key.getKeyType();
        // A private key means decryption, so the input must parse as an SM2 ciphertext structure.
        if (key instanceof SM2PrivateKeyParameters) {

            SM2PrivateKeyParameters keyParam = (SM2PrivateKeyParameters) key;
            SM2refCipher cipher = null;
            try {

                SM2CipherStructure sm2Cipher = SM2CipherStructure.getInstance(dataInput);
                // Converts the parsed ASN.1 structure into the device's SM2refCipher form, which
                // both sm2Decrypt overloads take.
                cipher = SM2StructureUtil.convert(sm2Cipher);
            } catch (Exception e) {
                // On a parse failure the raw input is logged as hex at INFO before the structure
                // error is thrown; if the hex cannot be read as UTF-8, a different
                // RuntimeCryptoException without the cause is thrown instead.
                if (logger.isLoggable(Level.INFO)) {
                    try{
                        logger.log(Level.INFO, "SM2 ciphertext is " + new String(Hex.encode(dataInput),"utf-8"));
                    }catch(UnsupportedEncodingException uee){
                        throw new RuntimeCryptoException("dataInput to hex utf-8 string error.");
                    }
                }
                throw new RuntimeCryptoException("SM2 ciphertext structure error", e);
            }

            if (keyIndex == 0) {
                // External key: the scalar d becomes an unsigned byte array in a device
                // private-key struct, so the secret goes to the device with the call.
                byte[] d = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getD());
                SM2refPrivateKey privateKey = new SM2refPrivateKey(d);
                try {
                    out = device.sm2Decrypt(privateKey, cipher);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, "sm2PrivateKeyDecryption error");
                        logger.log(Level.INFO, cipher.toString());
                    }

                    throw new RuntimeCryptoException("External SM2 private key decryption error", e);
                }
            } else {
                try {
                    // Internal key: only index and key type are sent, and the device decrypts with
                    // its stored key.
                    out = device.sm2Decrypt(keyIndex, keyType, cipher);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, "sm2PrivateKeyDecryption error");
                        logger.log(Level.INFO, cipher.toString());
                    }
                    throw new RuntimeCryptoException("Internal SM2 private key decryption error", e);
                }
            }
            return out;
        } else {
            // Every SM2 key that is not a private key is used as a public key to encrypt the
            // input.
            SM2KeyParameters keyParam = key;
            SM2refCipher cipher = null;
            if (keyIndex == 0) {
                // External public key: the x and y coordinates become unsigned byte arrays for the
                // device struct.
                byte[] x = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getX());
                byte[] y = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getY());
                SM2refPublicKey publicKey = new SM2refPublicKey(x, y);
                try {
                    cipher = device.sm2Encrypt(publicKey, dataInput);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, "sm2PublicKeyEncryption error");
                        logger.log(Level.INFO, "data input :\n" + PrintUtil.toHexString(dataInput));
                    }
                    throw new RuntimeCryptoException("External SM2 public key encryption error", e);
                }
            } else {
                try {
                    cipher = device.sm2Encrypt(keyIndex, keyType, dataInput);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, "sm2PublicKeyEncryption error");
                        logger.log(Level.INFO, "data input :\n" + PrintUtil.toHexString(dataInput));
                    }
                    throw new RuntimeCryptoException("Internal SM2 public key encryption error", e);
                }
            }
            // Both encryption paths meet here: the device cipher struct becomes an
            // SM2CipherStructure, the same form the decrypt path parses, and is DER-encoded as the
            // result.
            SM2CipherStructure cipherSt = SM2StructureUtil.convert(cipher);

            try {
                out = cipherSt.getEncoded("DER");
            } catch (IOException e) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "SM2Cipher getEncoded error");
                }
                throw new RuntimeCryptoException("Construct SM2 ciphertext structure error", e);
            }
            return out;
        }
    }
}
