/*
 * Signature engine that sends a 32-byte input to a device call and returns the device's result.
 * init picks one of two key forms: either a device key handle, sent as index, type and pin, or a
 * software key with key index 0 whose material is sent with the request. A mode number set at
 * construction or through the custom subclass's "chain" parameter is passed to every device call
 * and decides the signature length that verify accepts. Data is buffered by update and consumed by
 * sign or verify.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bc;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.jcajce.provider.asymmetric.ec.SwJCEECPrivateKey;
import com.quatetix.jcajce.provider.asymmetric.ec.SwJCEECPublicKey;
import com.quatetix.jcajce.provider.asymmetric.ec.bcbip.SwBCBipJCEECPrivateKey;
import com.quatetix.jcajce.provider.asymmetric.ec.bcbip.SwBCBipJCEECPublicKey;
import com.quatetix.math.ec.ECPoint;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

public class BCECSignatureSpi extends SignatureSpi {
    /**
     * A value of -1 means no mode is set yet; both init methods refuse to finish while it stays
     * -1.
     */
    private int mod = -1;
    private String algorithm;
    /**
     * Collects all update bytes between init and sign or verify. Both init methods and each sign
     * and verify call reset it.
     */
    private ByteArrayOutputStream outputStream;
    private BCECJCEECPrivateKey bcECJCEECPrivateKey;
    private BCECJCEECPublicKey  bcECJCEECPublicKey;
    private SwJCEECPrivateKey swJCEECPrivateKey;
    private SwJCEECPublicKey   swJCEECPublicKey;

    public BCECSignatureSpi(String algorithm, int mod) {
        this.outputStream = new ByteArrayOutputStream();
        this.mod = mod;
        this.algorithm = algorithm;
    }
    protected void setMod(int mod)
    {
        this.mod = mod;
    }
    @Override
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineGetParameter unsupported");
    }

    @Override
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (privateKey == null) {
            throw new InvalidKeyException("Key is null.");
        }

        // Clears every key slot, so after this call exactly one of the four fields refers to the
        // new key.
        bcECJCEECPrivateKey = null;
        bcECJCEECPublicKey  = null;
        swJCEECPrivateKey = null;
        swJCEECPublicKey  = null;

        if( privateKey instanceof BCECJCEECPrivateKey && !(privateKey instanceof SwBCBipJCEECPrivateKey)) {
            this.bcECJCEECPrivateKey = (BCECJCEECPrivateKey)privateKey;
        }
        else if( privateKey instanceof SwJCEECPrivateKey )
        {
            this.swJCEECPrivateKey = (SwJCEECPrivateKey) privateKey;

            // Only software keys with index 0 are accepted; the key material travels with the
            // request instead of naming a stored key.
            if( this.swJCEECPrivateKey.getKeyIndex() != 0 )
            {
                throw new InvalidKeyException("Only support external key");
            }

        }else
            throw new InvalidKeyException("Key should be instanceof BCECJCEECPrivateKey or SwJCEECPrivateKey");


        // The key field has already been assigned at this point, but the InvalidKeyException still
        // stops the caller from using the engine.
        if(mod == -1)
            throw new InvalidKeyException("Please SetParameter first");

        // Drops any bytes left from an earlier operation.
        outputStream.reset();
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (publicKey == null) {
            throw new InvalidKeyException("Key is null.");
        }

        bcECJCEECPrivateKey = null;
        bcECJCEECPublicKey  = null;
        swJCEECPrivateKey = null;
        swJCEECPublicKey  = null;

       if(  publicKey instanceof BCECJCEECPublicKey  && !( publicKey instanceof SwBCBipJCEECPublicKey))
       {
           bcECJCEECPublicKey = (BCECJCEECPublicKey) publicKey;

       }
       else if( publicKey instanceof SwJCEECPublicKey  )
       {
           swJCEECPublicKey = (SwJCEECPublicKey)publicKey;

       }else
           throw new InvalidKeyException("Key should be instanceof BCECJCEECPrivateKey or SwJCEECPrivateKey");

        if(mod == -1)
            throw new InvalidKeyException("Please SetParameter first");

        outputStream.reset();
    }

    @Override
    protected void engineUpdate(byte input) throws SignatureException {
        outputStream.write(input);

    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int length) throws SignatureException {

        outputStream.write(input, offset, length);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {

        if (bcECJCEECPrivateKey == null && swJCEECPrivateKey == null) {
            throw new IllegalStateException(this.algorithm + " sign engine not initialised");
        }
        byte[] data = outputStream.toByteArray();
        // The buffer is emptied before the length check, so a rejected call also discards its
        // data.
        outputStream.reset();

        // Nothing here hashes the data; exactly 32 bytes must have been fed in, and they go to the
        // device unchanged.
        if (data.length != 32) {
            throw new SignatureException("The length of data should be 32");
        }
        ISDSCrypto device;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }


        byte[] signature;

        if( bcECJCEECPrivateKey != null ) {
            String pin = bcECJCEECPrivateKey.getPin();
            int keyIndex = bcECJCEECPrivateKey.getKeyIndex();
            int keyType = bcECJCEECPrivateKey.getKeyType();
            try {
                // The pin is sent as its UTF-8 bytes together with the key index, type and mode.
                signature = device.ecdsaSign_BC(keyIndex, keyType,mod, pin.getBytes("UTF-8"), data);
            } catch (Exception e) {
                throw new SignatureException("Fail to sign ", e);
            }
        }else
        {
            // BigInteger.toByteArray is signed. A scalar whose top bit is set comes out as 33
            // bytes with a leading zero, and a small scalar comes out shorter than 32.
            byte[] d = swJCEECPrivateKey.getD().toByteArray();
            ECDSArefPrivateKey refPrivateKey = new ECDSArefPrivateKey(swJCEECPrivateKey.getBits(), swJCEECPrivateKey.getCurveType(), d);
            try {
                signature = device.ecdsaSign_BC(refPrivateKey, mod, data);
            } catch (Exception e) {
                throw new SignatureException("Fail to sign ", e);
            }
        }
        return signature;
    }

    @Override
    protected boolean engineVerify(byte[] signature) throws SignatureException {

        // The same buffer, length and mode rules as in signing apply here.
        if (bcECJCEECPublicKey == null && swJCEECPublicKey == null) {
            throw new IllegalStateException("ECDSA sign engine not initialised");
        }

        byte[] data = outputStream.toByteArray();
        outputStream.reset();

        if (data.length != 32) {
            throw new SignatureException("The length of data should be 32");
        }

        if (signature == null) {
            throw new SignatureException("The signature data should not be null");
        }
        // Mode 1 requires a 65-byte signature and modes 2 and 3 require 64. Any other mode, such
        // as one set through the custom subclass, gets no length check.
        if (mod == 1 && signature.length != 65) {
            throw new SignatureException("The length of signature data should not be 65");
        }


        if ((mod == 2 || mod == 3) && signature.length != 64) {
            throw new SignatureException("The length of signature data should not be 64");
        }

        ISDSCrypto device;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        boolean valid =false;
        if( bcECJCEECPublicKey != null ) {
            int keyIndex = bcECJCEECPublicKey.getKeyIndex();
            int keyType = bcECJCEECPublicKey.getKeyType();
            try {
                valid = device.ecdsaVerify_BC(keyIndex, keyType, mod,  data, signature);
            } catch (Exception e) {
                throw new SignatureException("Fail to Verify ", e);
            }
        }else
        {

            ECPoint Q = swJCEECPublicKey.getQ();

            // Coordinates pass through the same signed toByteArray, so their lengths can be 31, 32
            // or 33 bytes, depending on the values.
            byte [] x = Q.getAffineXCoord().toBigInteger().toByteArray();
            byte [] y = Q.getAffineYCoord().toBigInteger().toByteArray();


            ECDSArefPublicKey  refPublicKey = new ECDSArefPublicKey(swJCEECPublicKey.getBits(), swJCEECPublicKey.getCurveType(), x,y);
            try {
                valid = device.ecdsaVerify_BC(refPublicKey, mod, data, signature);
            } catch (Exception e) {
                // A device failure in this branch surfaces as the unchecked
                // RuntimeCryptoException, unlike the key-handle branch above.
                throw new RuntimeCryptoException("Fail to Verify", e);
            }
        }

        return valid;
    }

    public  static class ECDSAEthereum extends BCECSignatureSpi {
        public ECDSAEthereum() {
            // Fixed mode 1, which needs 65-byte signatures at verify.
            super("ECDSAEthereum",1);
        }
    }

    public  static class ECDSABitcoin extends BCECSignatureSpi {
        public ECDSABitcoin() {
            // Fixed mode 2, which needs 64-byte signatures at verify.
            super("ECDSAEthereum",2);
        }
    }

    public  static class Ed25519Solana extends BCECSignatureSpi {
        public Ed25519Solana() {
            // Fixed mode 3, which also needs 64-byte signatures at verify.
            super("ECDSAEthereum",3);
        }
    }


    public  static class BCCustomSignature extends BCECSignatureSpi {
        public BCCustomSignature() {
            // Starts with no mode set, so initSign and initVerify throw until "chain" has been
            // set.
            super("BCCustomSignature",-1);
        }

        @Override
        public void engineSetParameter(String param, Object value) throws InvalidParameterException {
            if (!param.equalsIgnoreCase("chain"))
                throw new InvalidParameterException("the param should be 'chain'");

            // The value must be exactly a boxed Integer; a Long or a Short holding the same number
            // is rejected.
            if (!value.getClass().equals(Integer.class))
                throw new InvalidParameterException("the value should be 'Integer'");

            // Unboxes the value. It can be set between calls, and later device calls use the new
            // mode.
            this.setMod((int)value);

        }
    }



}
