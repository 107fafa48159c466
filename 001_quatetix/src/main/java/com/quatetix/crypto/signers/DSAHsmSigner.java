package com.quatetix.crypto.signers;

import com.quatetix.asn1.pkcs.DSASignStructure;
import com.quatetix.asn1.pkcs.DSAStructureUtil;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.DSAKeyParameters;
import com.quatetix.crypto.params.DSAParameters;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;
import com.quatetix.crypto.params.DSAPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.PrintUtil;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.encoders.Hex;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Signs and verifies DSA through the device returned by SwxaDeviceFactory. A key index of 0 means
 * the key values are sent with each call. Any other index names a key held in the device, used
 * together with its key type.
 */
public class DSAHsmSigner extends DSASigner
{
    protected DSAKeyParameters key;
    private Logger logger = CryptoLogger.logger;

    /**
     * forSigning is ignored, any random source is dropped, and the one field holds either kind of
     * key. The later signing or verification call casts it, so using a public key to sign, or the
     * reverse, fails there with a ClassCastException.
     */
    public void init(
        boolean               forSigning,
        CipherParameters param)
    {
        if (param instanceof ParametersWithRandom)
        {
            ParametersWithRandom rParam = (ParametersWithRandom)param;

            this.key = (DSAKeyParameters)rParam.getParameters();
        }
        else
        {
            this.key = (DSAKeyParameters)param;
        }
    }

    /**
     * generate a signature for the given message using the key we were
     * initialised with.
     *
     * @param message the message that will be verified later.
     */
    public BigInteger[] generateSignature(
        byte[]     message)
    {
        if (key == null)
        {
            throw new IllegalStateException("DSA sign engine not initialised");
        }

        DSArefSignature signature = null;
        // The message goes to the device as given, with no hashing here.
        byte[]         dataInput = message; 
        ISDSCrypto hsm = null;
        try
        {
            hsm = SwxaDeviceFactory.getInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        DSAPrivateKeyParameters keyParam = (DSAPrivateKeyParameters) key;
        int keyIndex = keyParam.getKeyIndex();
        int keyType = keyParam.getKeyType();
        if (keyIndex == 0)
        {
            IDSArefPrivateKey privateKey = null;
            // x is written as an unsigned 32-byte value. p, q and g keep the signed toByteArray
            // form, which may carry a leading zero byte.
            byte[] x = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getX());
            DSAParameters dsaParameters = key.getParameters();
            byte[] p = dsaParameters.getP().toByteArray();
            byte[] q = dsaParameters.getQ().toByteArray();
            byte[] g = dsaParameters.getG().toByteArray();
            int bits = key.getBits();
            // Keys above 2048 bits use the extended structure with a 512-byte y; all others use
            // the lite one with 256 bytes. y is passed as a zero-filled buffer of that size; only
            // x comes from the key.
            if (bits > 2048)
            {
                byte[] y = new byte[512];
                privateKey = new DSArefPrivateKeyEx(bits, p, q, g, y, x);
            }
            else
            {
                byte[] y = new byte[256];
                privateKey = new DSArefPrivateKeyLite(bits, p, q, g, y, x);
            }
            try
            {
                signature = hsm.dsaSign(privateKey, dataInput);
            }
            catch (Exception e)
            {
                // The hex dump of the input is built only when INFO is enabled.
                if (logger.isLoggable(Level.INFO))
                {
                    logger.log(Level.INFO, "DSASign error");
                    logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
                }
                throw new RuntimeCryptoException("External DSA private key signature error", e);
            }
        }
        else
        {
            try
            {
                signature = hsm.dsaSign(keyIndex, keyType, dataInput);
            }
            catch (Exception e)
            {
                if (logger.isLoggable(Level.INFO))
                {
                    logger.log(Level.INFO, "DSASign error");
                    logger.log(Level.INFO, "keyIndex:\n" + keyIndex);
                    logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
                }
                throw new RuntimeCryptoException("Internal DSA private key signature error", e);
            }
        }
        
        // The device signature is turned into r and s, returned in that order.
        DSASignStructure signatureSt = DSAStructureUtil.convert(signature);
        return new BigInteger[]{signatureSt.getR(), signatureSt.getS()};
    }

    /**
     * return true if the value r and s represent a DSA signature for
     * the passed in message.
     */
    public boolean verifySignature(
        byte[]      message,
        BigInteger  r,
        BigInteger  s)
    {
        if (key == null)
        {
            throw new IllegalStateException("DSA sign engine not initialised");
        }
        byte[]         dataInput = message; 
        
        ISDSCrypto hsm = null;
        try
        {
            hsm = SwxaDeviceFactory.getInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        DSAPublicKeyParameters keyParam = (DSAPublicKeyParameters) key;
        int keyIndex = keyParam.getKeyIndex();
        int keyType = keyParam.getKeyType();
        int bits = keyParam.getBits();
        DSArefSignature signature = null;
        try
        {
            DSASignStructure signatureSt = new DSASignStructure(r, s);
            // The structure is sized from the key's bit length, so r and s must fit it. A failure
            // here happens before any device call.
            signature = DSAStructureUtil.convert(bits, signatureSt);
        }
        catch (Exception e)
        {
            String str = null;
            try
            {
                str = new String(Hex.encode(dataInput), "UTF-8");
            }
            catch (UnsupportedEncodingException e1)
            {
                throw new RuntimeCryptoException("dataInput to utf-8 error", e1);
            }
            // This path logs the hex data without checking the log level first.
            logger.log(Level.INFO, "DSA signed data:" + str);
            throw new RuntimeCryptoException("DSA signature structure error", e);
        }

        boolean flag;
        if (keyIndex == 0)
        {
            IDSArefPublicKey publicKey = null;
            byte[] y = keyParam.getY().toByteArray();
            byte[] p = key.getParameters().getP().toByteArray();
            byte[] q = key.getParameters().getQ().toByteArray();
            byte[] g = key.getParameters().getG().toByteArray();
            // Uses the same 2048-bit threshold as signing. y, p, q and g are all in signed
            // toByteArray form here.
            if (bits > 2048)
            {
                publicKey = new DSArefPublicKeyEx(bits, p, q, g, y);
                logger.fine(publicKey.toString());
            }
            else
            {
                publicKey = new DSArefPublicKeyLite(bits, p,  q, g, y);
                logger.fine(publicKey.toString());
            }
            try
            {
                flag = hsm.dsaVerify(publicKey, dataInput, signature);
            }
            catch (Exception e)
            {
                if (logger.isLoggable(Level.INFO))
                {
                    logger.log(Level.INFO, "DSAVerify error", e);
                    logger.log(Level.INFO, "publicKey:\n" + publicKey.toString());
                    logger.log(Level.INFO, "signature:\n" + signature.toString());
                    logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
                }
                throw new RuntimeCryptoException("External DSA public key verification error", e);
            }
        }
        else
        {
            try
            {
                flag = hsm.dsaVerify(keyIndex, keyType, dataInput, signature);
            }
            catch (Exception e)
            {
                if (logger.isLoggable(Level.INFO))
                {
                    logger.log(Level.INFO, "DSAVerify error", e);
                    logger.log(Level.INFO, "keyIndex:\n" + keyIndex);
                    logger.log(Level.INFO, "signature:\n" + signature.toString());
                    logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
                }
                throw new RuntimeCryptoException("Internal DSA public key verification error", e);
            }
        }
        // The device's answer is returned unchanged. Device errors are thrown, not reported as
        // false.
        return flag;
    }
}
