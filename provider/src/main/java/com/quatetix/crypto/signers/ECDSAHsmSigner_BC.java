/*
 * Signs and verifies ECDSA through a device obtained from SwxaDeviceFactory, using either key
 * material carried in the parameters or a key the device holds, chosen by the key index. init must
 * run first: it stores the key and, for signing, the pin that generateSignature and
 * verifySignature later read. Signatures are laid out as r then s, 32 bytes each, with an optional
 * one-byte v after them, and the same layout is parsed after signing and built before verifying.
 */
package com.quatetix.crypto.signers;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.ECKeyParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.util.Arrays;
import com.quatetix.util.BigIntegerUitl;

import java.math.BigInteger;

/**
 * ECDSA硬件签名和验证实现，签名值为r、s及可选的v
 */
public class ECDSAHsmSigner_BC extends ECDSASigner
{
    /**
     * Passed unchanged to every device call; verification also uses it to restrict v.
     */
    private int mode;
	/**
	 * Set only by signing init and used only to authorise signing with a device-held key.
	 */
	private String pin;
    /**
     * The key given to init; ECDSASigner keeps its own key private.
     */
    private ECKeyParameters key;
    public ECDSAHsmSigner_BC(int mode)
    {
    	this.mode= mode;
    }
    
    public void init(
        boolean forSigning,
        CipherParameters param)
    {
        // For signing, a ParametersWithRandom wrapper is unwrapped and its random is not kept. A
        // key of the wrong type fails the cast with ClassCastException.
        if (forSigning)
        {
            if (param instanceof ParametersWithRandom)
            {
                ParametersWithRandom rParam = (ParametersWithRandom)param;

                this.key = (ECPrivateKeyParameters)rParam.getParameters();
            }
            else
            {
                this.key = (ECPrivateKeyParameters)param;
            }
            pin = ((ECPrivateKeyParameters)key).getPin();
            // A signing key with no pin is rejected here, before any signing is attempted.
            if(pin==null)
            {
            	throw new RuntimeCryptoException("The pin is null");
            }
        }
        else
        {
            this.key = (ECPublicKeyParameters)param;
        }
    }

    public BigInteger[] generateSignature(byte[] message)
    {
    	// Input must be exactly 32 bytes, or the call throws before the device is opened.
    	if (message.length !=32)
    	{
    		throw new RuntimeCryptoException("The message'length should be 32");
    	}

    	byte[] signature = null;
        byte[] dataInput = message;
        ISDSCrypto hsm = null;
        try {
            hsm = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error",e);
        }
        int keyIndex = key.getKeyIndex();
        int keyType =key.getKeyType();
        // Index 0 sends the private scalar d to the device. Any other index names a key the device
        // holds, unlocked with the pin as UTF-8 bytes.
        if (keyIndex == 0)
        {
            byte[] d = ((ECPrivateKeyParameters)key).getD().toByteArray();
            ECDSArefPrivateKey refPrivateKey = new ECDSArefPrivateKey(key.getBits(), key.getCurveType(), d);
            try {
                signature = hsm.ecdsaSign_BC(refPrivateKey, mode, dataInput);
            } catch (Exception e) {
                throw new RuntimeCryptoException("External ECDSA private key sign error", e);
            }
        }
        else
        {
            try {
                signature = hsm.ecdsaSign_BC(keyIndex, keyType, mode, pin.getBytes("UTF-8"), dataInput);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Internal ECDSA private key sign error", e);
            }
        }

        //r、s各32字节
        BigInteger r = BigIntegerUitl.toPositiveInteger(Arrays.copyOfRange(signature, 0, 32));
        // Bytes 0 to 31 become r and bytes 32 to 63 become s, each read as an unsigned value.
        BigInteger s = BigIntegerUitl.toPositiveInteger(Arrays.copyOfRange(signature, 32, 64));
        
        //可选的v位于第65字节
        BigInteger v = null;
        // v is filled only when the device returns 65 bytes, so a 64-byte result leaves the third
        // element null.
        if (signature.length == 65)
        {
        	v = BigIntegerUitl.toPositiveInteger(Arrays.copyOfRange(signature,64,65));
        }
        return new BigInteger[] { r, s, v};
    }

    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s,BigInteger v)
    {
    	// In mode 1, v must be exactly 0 or 1. A null v also fails both equals checks, so it is
    	// rejected too.
    	if (mode ==1 && !BigInteger.ONE.equals(v) && !BigInteger.ZERO.equals(v))
    	{
    		throw new RuntimeCryptoException("The v should be 1 or 0 when mode is 1");
    	}
        ISDSCrypto hsm = null;
        try {
            hsm = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error",e);
        }
        // Pads r and s to a fixed 32 bytes, so an r with only 31 significant bytes gains one
        // leading zero.
        byte[] rb = BigIntegerUitl.asUnsignedNByteArray(r, 32);
        byte[] sb = BigIntegerUitl.asUnsignedNByteArray(s, 32);
        byte[] signature = null;
        if (v != null)
        {
            signature =  new byte[65];
        	byte []vb = v.toByteArray();
        	// Only the last byte of v's two's-complement form is kept, so values 0 to 255 go as one
        	// unsigned byte; for example, 27 becomes 0x1B and 200 becomes 0xC8.
        	signature[64] =  vb[vb.length - 1];
        }
        else
        {
            signature =  new byte[64];
        }
        System.arraycopy(rb, 0, signature, 0, 32);
        System.arraycopy(sb, 0, signature, 32, 32);
        
        int keyIndex = key.getKeyIndex();
        int keyType = key.getKeyType();
        // Index 0 passes the public point's affine x and y coordinates. Any other index lets the
        // device verify with its own key.
        if (keyIndex == 0)
        {
            ECPoint Q = ((ECPublicKeyParameters)key).getQ();
            byte[] x = Q.getAffineXCoord().toBigInteger().toByteArray();
            byte[] y = Q.getAffineYCoord().toBigInteger().toByteArray();
            ECDSArefPublicKey refPublicKey = new ECDSArefPublicKey(key.getBits(), key.getCurveType(), x, y);

            try {
                return hsm.ecdsaVerify_BC(refPublicKey, mode, message, signature);
            } catch (Exception e) {
                throw new RuntimeCryptoException("External ECDSA public key verification error",e);
            }
        }
        else
        {
            try {
                return hsm.ecdsaVerify_BC(keyIndex, keyType, mode, message, signature);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Internal ECDSA public key verification error",e);
            }
        }
    }

}
