/*
 * Produces Ed25519 key pairs from the HSM. init records the strength and any HsmKeyParameter.
 * generateKeyPair then either reads the public key of a device-stored key, named by the
 * HsmKeyParameter or by a strength of 0x10000 or more, or has the device generate a new 256-bit
 * pair. The second path is refused when the generator was built with hsmKeyOnly. Both paths slice
 * 32 key bytes at offset 48 out of the device's byte fields.
 */
package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.AsymmetricCipherKeyPairGenerator;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.Ed25519PrivateKeyParameters;
import com.quatetix.crypto.params.Ed25519PublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.util.KeyIndexUtil;

import java.security.SecureRandom;

public class Ed25519HsmKeyPairGenerator implements AsymmetricCipherKeyPairGenerator
{

    private SecureRandom random;
    private int keyStrength ;
    /**
     * Set by init; when present it names the device key, and its sIndex overrides any index in the
     * strength.
     */
    private HsmKeyParameter hsmKeyParameter;

    /**
     * With true the generator only hands back the key the HSM holds, named at init by an
     * HsmKeyParameter or a strength of 0x10000 or more, and never makes a new pair: the blockchain
     * (BC) key pair generator names its keys so and takes no key size.
     */
    private final boolean hsmKeyOnly;

    /**
     * Default form: when no HSM key is named, a fresh device pair is generated.
     */
    public Ed25519HsmKeyPairGenerator() {
        this(false);
    }

    public Ed25519HsmKeyPairGenerator(boolean hsmKeyOnly) {
        this.hsmKeyOnly = hsmKeyOnly;
    }

    @Override
    public void init(KeyGenerationParameters parameters)
    {
        // generateKeyPair reads only the strength and hsmKeyParameter stored here.
        this.random = parameters.getRandom();
        this.keyStrength = parameters.getStrength();
        this.hsmKeyParameter = parameters.getHsmKeyParameter();
        
    }
    
    @Override
    public AsymmetricCipherKeyPair generateKeyPair()
    {
    	EdDSArefKeyPair eddsArefKeyPair=null;
    	ISDSCrypto device = null;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        // strengths of 0x10000 and above carry an internal key index in the upper bits; an
        // HsmKeyParameter names one by its packed index (sIndex)
        if (hsmKeyParameter != null || keyStrength >= 0x10000) {
            // E.g. strength 0x20000 gives index 2; parse2KeyIndex splits the packed index into key
            // index and key type.
            int index = keyStrength >> 16;
            if (hsmKeyParameter != null) {
                index = hsmKeyParameter.getsIndex();
            }
            KeyIndexUtil.KeyIndexStruct struct = null;
            try {
                struct = KeyIndexUtil.parse2KeyIndex(index);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Trans key index error", e);
            }
            int keyIndex = struct.keyIndex;
            int keyType = struct.keyType;
            EdDSArefPublicKey publicKey = null;
            try {
                publicKey = device.getEdDSAPublicKey(keyIndex, keyType);
            } catch (Exception ex) {
                throw new RuntimeCryptoException("Get EdDSA public key error", ex);
            }
           
            // The private half holds no secret, only the packed index as bytes together with
            // keyIndex and keyType, to name the device key.
            byte[] indexBytes=BytesUtil.int2bytes(index);
            // The public half takes the 32 bytes at offset 48 of the device's A field and is
            // marked as 256 bits.
            return new AsymmetricCipherKeyPair(
	            		  new Ed25519PublicKeyParameters(keyIndex, keyType, 256, false, BytesUtil.subbytes(publicKey.getA(), 48, 32), 0),
	            		  new Ed25519PrivateKeyParameters(keyIndex, keyType, 256, true, indexBytes , 0)
                    );
        }
    	else{
	    	if (hsmKeyOnly) {
	    		throw new IllegalStateException("Ed25519 key pair generator not initialised with an HSM key");
	    	}
	    	// Fresh pairs always use curve type 1 and 256 bits; the init strength is not consulted
	    	// here.
	    	int curveType = 1;
	    	int keysize= 256;
	        try {
	            eddsArefKeyPair = device.generateEdDSAKeyPair(keysize, curveType);
	        } catch (CryptoException e) {
	            throw new RuntimeCryptoException("generateEdDSAKeyPair(keysize, curetype) error: ", e);
	        }
    	}
    	
        // Reached only after device generation, since the stored-key branch returns above.
        EdDSArefPublicKey publicKey = eddsArefKeyPair.getPublicKey();
        EdDSArefPrivateKey privateKey  =eddsArefKeyPair.getPrivateKey();
       
	   	 byte[] A = BytesUtil.subbytes(publicKey.getA(), 48, 32);
	   	 byte[] K = BytesUtil.subbytes(privateKey.getK(), 48, 32);

       // The pair is built from raw bytes with no index, so it holds the device-generated key
       // values themselves.
       return new AsymmetricCipherKeyPair(new Ed25519PublicKeyParameters(A, 0),
	                new Ed25519PrivateKeyParameters(K, 0));
    }

}
