package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * Buffers every update. The device signs or verifies the buffer, which must already be a 32-byte
 * digest; no hashing happens here.
 */
public class SwBCBipSignatureSpi extends SignatureSpi{

	private SwBCBipJCEECPrivateKey privateKey;
	private SwBCBipJCEECPublicKey publicKey;
	private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	private int mod;
	/**
	 * @param mod 签名模式: 1 以太坊, 2 比特币
	 */
	public SwBCBipSignatureSpi(int mod) {
		super();
		this.mod = mod;
	}

	@Override
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new UnsupportedOperationException( "engineGetParameter unsupported" );
	}

	@Override
	protected  void engineSetParameter(String param,
            Object value) throws InvalidParameterException{
		throw new UnsupportedOperationException( "engineSetParameter unsupported" );
	}
	
	@Override
	protected  void engineInitSign(PrivateKey privateKey)
	        throws InvalidKeyException{
		if (privateKey == null)
        {
            throw new InvalidKeyException("Key is null.");
        }
		
		if(!(privateKey instanceof SwBCBipJCEECPrivateKey)) {
			throw new InvalidKeyException("Key should be instanceof SwBCBipJCEECPrivateKey");
		}
		
		// Dropping the other key means sign and verify cannot both run from one init.
		this.privateKey = (SwBCBipJCEECPrivateKey)privateKey;
		this.publicKey = null;
		
		// The buffer is cleared only on init. Signing or verifying twice without re-initialising
		// sees more than 32 bytes and fails the length check.
		this.outputStream.reset();
	}
	
	 @Override
	 protected  void engineInitVerify(PublicKey publicKey)
	        throws InvalidKeyException{
		 
		if (publicKey == null)
        {
            throw new InvalidKeyException("Key is null.");
        }
		
		if(!(publicKey instanceof SwBCBipJCEECPublicKey)) {
			throw new InvalidKeyException("Key should be instanceof SwBCBipJCEECPublicKey");
		}
		
		this.publicKey = (SwBCBipJCEECPublicKey)publicKey;
		this.privateKey = null;
		
		this.outputStream.reset();
	 }

	 @Override
	 protected  void engineUpdate(byte input)
	        throws SignatureException{
		 this.outputStream.write(input);
	 }

	 @Override
	 protected  void engineUpdate(byte[] input,
	            int offset,
	            int length)
	            throws SignatureException{
		 this.outputStream.write(input, offset, length);
	 }
	 
	 @Override
	 protected  byte[] engineSign()
	        throws SignatureException{
		 if(privateKey == null) {
			 throw new IllegalStateException("ECDSA sign engine not initialised");
		 }
		 
		 // 输入数据须为32字节摘要
		 byte[] data = this.outputStream.toByteArray();
		 
		 // Exactly 32 buffered bytes. For example, two 16-byte updates pass, but one 33-byte
		 // update fails.
		 if(data.length !=32) {
			 throw new SignatureException("The length of data should be 32");
		 }
		 
		 ISDSCrypto device = null;
	    	
	    	try {
				device = SwxaDeviceFactory.getInstance();
			} catch (Exception e) {
				throw new RuntimeCryptoException("Get HSM device instance error",e);
			}
	    	
	    	int keyIndex = privateKey.getKeyIndex();
	    	String keyPath = privateKey.getKeyPath();
	    	String pin = privateKey.getPin();
	    
	    	try {
				// Index, path and PIN are sent as UTF-8. Any device error becomes a
				// SignatureException.
				byte[] signature = device.ecdsaSign_BC_Bip(keyIndex,keyPath.getBytes("UTF-8"), mod, pin.getBytes("UTF-8"), data);
				return signature;
			} catch (Exception e) {
				throw new SignatureException("Fail to sign ",e);
			}
	 
	 }
	 
	 @Override
	 protected  boolean engineVerify(byte[] signature)
		        throws SignatureException{
		 if(publicKey == null) {
			 throw new IllegalStateException("ECDSA sign engine not initialised");
		 }
		 
		 // 输入数据须为32字节摘要
		 byte[] data = this.outputStream.toByteArray();
		 
		 if(data.length !=32) {
			 throw new SignatureException("The length of data should be 32");
		 }
		 
		 if(signature ==null) {
			 throw new SignatureException("The signature data shoud not be null");
		 }
		 
		 // Mode 1 accepts only 65-byte signatures and mode 2 only 64. Any other mod value skips
		 // the length check.
		 if((mod == 1) && (signature.length !=65) ) {
			 throw new SignatureException("The length of signature data shoud not be 65");
		 }
		 
		 if((mod == 2) && (signature.length !=64) ) {
			 throw new SignatureException("The length of signature data shoud not be 64");
		 }
		 
		 
		 ISDSCrypto device = null;
	    	
	    	try {
				device = SwxaDeviceFactory.getInstance();
			} catch (Exception e) {
				throw new RuntimeCryptoException("Get HSM device instance error",e);
			}
	    	
	    	int keyIndex = publicKey.getKeyIndex();
	    	String keyPath = publicKey.getKeyPath();
	    	boolean valid = false;
	    	try {
	    		// The device's boolean is returned as is. Only device exceptions become
	    		// SignatureException.
	    		valid = device.ecdsaVerify_BC_Bip(keyIndex, keyPath.getBytes("UTF-8"), mod, data,signature);
				return valid;
			} catch (Exception e) {
				throw new SignatureException("Fail to Verify ",e);
			}
	 }
	 
		/**
		* ECDSA签名算法的实现类
		*/
		public static class ecDSAEthereumBip extends SwBCBipSignatureSpi {
			/**
			 * Fixes mode 1 for this registered variant.
			 */
			public ecDSAEthereumBip() {
				super(1);
			}
		}
		
		/**
		* ECDSA签名算法的实现类
		*/
		public static class ecDSABitcoinBip extends SwBCBipSignatureSpi {
			/**
			 * Fixes mode 2 for this registered variant.
			 */
			public ecDSABitcoinBip() {
				super(2);
			}
		}

}
