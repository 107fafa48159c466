package com.quatetix.crypto.signers;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.util.BigIntegerUitl;

import java.math.BigInteger;

/**
 * ECDSA through the device. A key index of 0 sends the key values with each call; any other index
 * uses a device-held key of the given type.
 */
public class ECDSAHsmSigner extends ECDSASigner
{
    /**
     * The random source is dropped. forSigning decides which cast applies, so the wrong kind of
     * key fails here with a ClassCastException.
     */
    public void init(
        boolean forSigning,
        CipherParameters param)
    {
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
        }
        else
        {
            this.key = (ECPublicKeyParameters)param;
        }
    }

    /**
     * Requires init for signing, because the external path casts the key to a private key. The
     * message goes to the device unchanged.
     */
    public BigInteger[] generateSignature(byte[] message)
    {

        ECDSArefSignature signature = null;
        byte[] dataInput = message;
        ISDSCrypto hsm = null;
        try {
            hsm = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error",e);
        }
        int keyIndex = key.getKeyIndex();
        int keyType = key.getKeyType();
        if (keyIndex == 0)
        {
            // d keeps the signed toByteArray form and may carry a leading zero byte.
            byte[] d = ((ECPrivateKeyParameters)key).getD().toByteArray();
            ECDSArefPrivateKey refPrivateKey = new ECDSArefPrivateKey(key.getBits(), key.getCurveType(), d);
            try {
                signature = hsm.ecdsaSign(refPrivateKey, dataInput);
            } catch (Exception e) {
                throw new RuntimeCryptoException("External ECDSA private key sign error", e);
            }
        }
        else
        {
            try {
                signature = hsm.ecdsaSign(keyIndex, keyType, dataInput);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Internal ECDSA private key sign error", e);
            }
        }
        // Device bytes are read as unsigned, so a set top bit never yields a negative r or s.
        BigInteger r = BigIntegerUitl.toPositiveInteger(signature.getR());
        BigInteger s = BigIntegerUitl.toPositiveInteger(signature.getS());

        return new BigInteger[] { r, s };
    }

    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s)
    {

        ISDSCrypto hsm = null;
        try {
            hsm = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error",e);
        }

        /*
         * r and s are written as unsigned values padded to the key's byte length.
         */
        int rsBits = (key.getBits() + 7) / 8;
        // For a 256-bit key this is 32 bytes each. For 521 bits it is (521 + 7) / 8 = 66.
        byte[] rb = BigIntegerUitl.asUnsignedNByteArray(r, rsBits);
        byte[] sb = BigIntegerUitl.asUnsignedNByteArray(s, rsBits);

        ECDSArefSignature signature = new ECDSArefSignature(rb, sb);

        int keyIndex = key.getKeyIndex();
        int keyType = key.getKeyType();
        if (keyIndex == 0)
        {
            ECPoint Q = ((ECPublicKeyParameters)key).getQ();
            // The coordinates are not padded to the key length, unlike r and s.
            byte[] x = Q.getAffineXCoord().toBigInteger().toByteArray();
            byte[] y = Q.getAffineYCoord().toBigInteger().toByteArray();
            ECDSArefPublicKey refPublicKey = new ECDSArefPublicKey(key.getBits(), key.getCurveType(), x, y);

            try {
                return hsm.ecdsaVerify(refPublicKey, message, signature);
            } catch (Exception e) {
                throw new RuntimeCryptoException("External ECDSA public key verification error",e);
            }
        }
        else
        {
            try {
                return hsm.ecdsaVerify(keyIndex, keyType, message, signature);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Internal ECDSA public key verification error",e);
            }
        }
    }

}
