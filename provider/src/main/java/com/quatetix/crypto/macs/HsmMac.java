/*
 * Computes an HMAC or CMAC on a hardware security module: update calls only buffer bytes in
 * memory, and doFinal sends the whole buffer to the device in one call. The constructor picks a
 * device algorithm code and the HMAC or CMAC mode by searching the algorithm name for a substring,
 * and it keeps both a key index and the raw key bits. doFinal uses the stored device key when the
 * index is positive and the raw bits otherwise, then clears the buffer so the instance can be
 * reused.
 */
package com.quatetix.crypto.macs;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.DataLengthException;
import com.quatetix.crypto.Mac;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidParameterException;

public class HsmMac implements Mac {
	
	/**
	 * Bytes from all update calls since the last reset accumulate here until doFinal.
	 */
	private ByteArrayOutputStream stream = new ByteArrayOutputStream();
	
	private String algorithm;

	private int keyIndex;
	
	private byte[] keyBits;
	
	private int algId;
	
	private boolean CMAC = false;
	
	public HsmMac(String algorithm,HsmSecretKeySpec key){
		this.algorithm = algorithm;
		this.keyIndex = key.getKeyIndex();
		this.keyBits = key.getEncoded();
		
        // The tests run in order and match substrings, so the first hit wins; a name containing
        // both SM3 and SM4, for instance, gets the SM3 HMAC code.
        if(algorithm.indexOf("SM3") > -1){
            this.algId = 1;
        }else if(algorithm.indexOf("SHA-1") > -1){
            this.algId = 2;
        }else if(algorithm.indexOf("SHA-224") > -1){
            this.algId = 32;
        }else if(algorithm.indexOf("SHA-256") > -1){
            this.algId = 4;
        }else if(algorithm.indexOf("SHA-384") > -1){
            this.algId = 16;
        }else if(algorithm.indexOf("SHA-512") > -1){
            this.algId = 8;
        }else if(algorithm.indexOf("MD5") > -1){
            this.algId = 128;
        }else if(algorithm.indexOf("SM4") > -1){
        	this.algId = 8384;
        	this.CMAC = true;
        }else if(algorithm.indexOf("AES") > -1){
        	this.algId = 1216;
        	this.CMAC = true;
        }else if(algorithm.indexOf("DESede") > -1 || 
        		algorithm.indexOf("3DES") > -1 ||
        		algorithm.indexOf("DES3") > -1){
        	this.algId = 2240;
        	this.CMAC = true;
        }else{
        	throw new InvalidParameterException("Unsupport mac algorithm : " + algorithm);
        }
	}

	/**
	 * The parameters are ignored; the key comes only from the constructor, and init just discards
	 * buffered input.
	 */
	public void init(CipherParameters params) throws IllegalArgumentException {
		this.reset();
	}

	public String getAlgorithmName() {
		return this.algorithm;
	}

	/**
	 * The length of the MAC the device returns: the digest length for HMAC, the block length of
	 * the cipher for CMAC.
	 */
	public int getMacSize() {
		switch (this.algId) {
		case 2:// SHA-1
			return 20;
		case 32:// SHA-224
			return 28;
		case 16:// SHA-384
			return 48;
		case 8:// SHA-512
			return 64;
		case 128:// MD5
		case 8384:// SM4
		case 1216:// AES
			return 16;
		case 2240:// DESede
			return 8;
		default:// SM3, SHA-256
			return 32;
		}
	}

	public void update(byte in) throws IllegalStateException {
		this.stream.write(in);
	}

	public void update(byte[] in, int inOff, int len) 
			throws DataLengthException, IllegalStateException {
		this.stream.write(in, inOff, len);
	}

	
	public int doFinal(byte[] out, int outOff) 
			throws DataLengthException, IllegalStateException 
	{
		ISDSCrypto crypto = null;
		try {
			crypto = SwxaDeviceFactory.getInstance();
		} catch (CryptoException e) {
			throw new RuntimeCryptoException("Get HSM device instance error",e);
		}
		byte[] input = this.stream.toByteArray();
		
		// This check runs before reset, so oversized input stays buffered after the exception;
		// input of at most 8000 bytes proceeds.
		if(input.length > 8000){
			throw new DataLengthException("MAC input length cannot >8000 byte.");
		}
		// The buffer is cleared before the device call, so the data buffered so far is lost even
		// if MAC generation then throws.
		this.reset();
		byte[] tmp = null;
		// A positive key index selects a key stored in the device, otherwise the raw key bits are used
		if(this.keyIndex > 0){
			try {
				if(this.CMAC){
					tmp = crypto.generateCMAC(this.algId, this.keyIndex, input);
				}else{
					tmp = crypto.generateHMAC(this.algId, this.keyIndex, input);
				}
			} catch (CryptoException e) {
				throw new RuntimeCryptoException("Generate MAC error",e);
			}
		}else{
			try {
                if(this.CMAC){
                    tmp = crypto.generateCMAC(this.algId,this.keyBits,input);
                }else{
                    tmp = crypto.generateHMAC(this.algId,this.keyBits,input);
                }
        	} catch (CryptoException e) {
				throw new RuntimeCryptoException("Generate MAC error",e);
			}
		}
		// Only the space from outOff to the end of out counts; for example, a 32-byte result needs
		// out.length - outOff of at least 32.
		if(tmp.length > out.length - outOff){
			throw new DataLengthException("Out data buffer too small");
		}
		System.arraycopy(tmp, 0, out, outOff, tmp.length);
		return tmp.length;
	}

	public void reset() {
		this.stream.reset();
	}

}
