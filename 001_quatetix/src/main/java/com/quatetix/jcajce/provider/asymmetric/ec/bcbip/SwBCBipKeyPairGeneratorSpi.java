package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Creates no key. It fetches the public key for an index and path from the device, and the private
 * key is only a reference to it.
 */
public abstract  class SwBCBipKeyPairGeneratorSpi extends KeyPairGenerator {
	
	private SwBCBipAlgorithmParameterSpec params;
	
	protected SwBCBipKeyPairGeneratorSpi(String algorithmName) {
		super(algorithmName);
	}

	/**
	 * params is null until initialize(AlgorithmParameterSpec) has been called.
	 */
	@Override
	public KeyPair generateKeyPair() {
		ISDSCrypto device = null;
    	
    	try {
			device = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException("Get HSM device instance error",e);
		}  
    	byte[] publicKeyData;
    	try {
    		// The path is sent as UTF-8 bytes.
    		publicKeyData = device.getECDSAPublicKey_BC_Bip(params.getKeyIndex(),params.getKeyPath().getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeCryptoException("Get publicKey error",e);
		}
    	ECDSArefPublicKey  ecdsarefPublicKey = new ECDSArefPublicKey();
		// The length is checked before decoding, so a malformed reply reports both the expected
		// and actual sizes.
		if(publicKeyData.length != ecdsarefPublicKey.size()) {
			throw new RuntimeCryptoException("Hsm return PublicKey data error , length is not "+ecdsarefPublicKey.size()+", but is "+publicKeyData.length);
		}
		try {
			ecdsarefPublicKey.decode(publicKeyData);
		} catch (CryptoException e) {
			throw new RuntimeCryptoException("Hsm return PublicKey data error",e);
		}
		
		// Both keys come from the same spec, so they share index and path.
		return new KeyPair(new SwBCBipJCEECPublicKey(this.params,ecdsarefPublicKey.getX(),ecdsarefPublicKey.getY()),new SwBCBipJCEECPrivateKey(this.params));
	}

	
	
	@Override
	public String getAlgorithm() {
		return super.getAlgorithm();
	}

	
	/**
	 * The random source is ignored; the device does the work.
	 */
	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		initialize(params);
	}
	
	 @Override
     public void initialize(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
		 if(!(params instanceof SwBCBipAlgorithmParameterSpec)) {
			 throw new InvalidAlgorithmParameterException("The params must be SwBCBipAlgorithmParameterSpec");
		 }
		 
		 this.params=(SwBCBipAlgorithmParameterSpec)params;
		 int keyIndex = this.params.getKeyIndex();
		 String keyPath = this.params.getKeyPath();
		 
		 
		 // The spec constructor already rejects indexes below 1. This adds the upper bound of
		 // 100000.
		 if(keyIndex  < 0 || keyIndex > 100000 ) {
			 throw new InvalidAlgorithmParameterException("The keyIndex shoud be between 1 and 100000");
		 }
		 // A whitespace-only path is rejected here although the spec accepts it. The untrimmed
		 // path is what gets sent to the device.
		 if(keyPath  == null || keyPath.trim().length() == 0 || keyPath.trim().length() > 512  ) {
			 throw new InvalidAlgorithmParameterException("The length of keyPath shoud be between 1 and 512");
		 }

    }

	/**
	 * Key size means nothing here; only the spec-based initialize is accepted.
	 */
	@Override
	public void initialize(int keysize, SecureRandom random) {
		throw new RuntimeCryptoException("Please call the initialize(AlgorithmParameterSpec params) method");
	}

	@Override
	public void initialize(int keysize) {
		throw new RuntimeCryptoException("Please call the initialize(AlgorithmParameterSpec params) method");
	}

	public static class ECDSABip extends SwBCBipKeyPairGeneratorSpi{
		public ECDSABip() {
			super("ECDSABip");
		}
	}
}
