/*
 * Signs and verifies SM9 signatures by handing the work to a hardware security module obtained
 * from SwxaDeviceFactory. One init overload stores the user private key and master public key for
 * sign. The other stores the user public key, master public key and hid for verify, and both fetch
 * the device. sign sends the master public key, the data and the HSM address held in the key
 * parameters to the device, then returns the h, x, y result as a DER-encoded SM9Signature. verify
 * parses that DER form back into the same three parts for the device check, and device failures
 * surface as RuntimeCryptoException.
 */
package com.quatetix.crypto.signers;

import com.quatetix.asn1.pkcs.SM9Signature;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM9MasterPublicKeyParameters;
import com.quatetix.crypto.params.SM9UserPrivateKeyParameters;
import com.quatetix.crypto.params.SM9UserPublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;
import com.quatetix.util.BigIntegerUitl;

import java.io.IOException;

public class SM9HsmSigner {
	/**
	 * Set only by the public-key init; otherwise it stays 0 and is still passed unchanged to
	 * sm9Verify.
	 */
	private byte hid; 
	private SM9UserPrivateKeyParameters userPrivateKeyParameters;
	private SM9UserPublicKeyParameters userPublicKeyParameters;
	private SM9MasterPublicKeyParameters masterPublicKeyParameters;
	/**
	 * Filled by either init; sign and verify dereference it, so calling them before any init
	 * throws NullPointerException.
	 */
	private ISDSCrypto device;
	
	/**
	 * Leaves every field unset; the init overload matching the intended operation must run before
	 * sign or verify.
	 */
	public SM9HsmSigner() {
		
	}
	
	/**
	 * 初始化SM9验签，需要提供HSM信息（IP地址）
	 * @param userKeyParameters
	 * @param masterPublicKeyParameters
	 * @param hid
	 */
	public void init(SM9UserPublicKeyParameters userKeyParameters, SM9MasterPublicKeyParameters masterPublicKeyParameters, byte hid){
		userPublicKeyParameters = userKeyParameters;
		this.masterPublicKeyParameters = masterPublicKeyParameters;
		this.hid = hid;
		
		// Any exception from the factory is wrapped in RuntimeCryptoException with the original as
		// cause, which must be unchecked since init declares no throws clause.
		try {
			device = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException("Get HSM device instance error", e);
		}
	}
	
	/**
	 * 初始化SM9签名，需要提供HSM信息（IP地址和SM9密钥信息）
	 * @param userKeyParameters
	 * @param masterPublicKeyParameters
	 */
	public void init(SM9UserPrivateKeyParameters userKeyParameters, SM9MasterPublicKeyParameters masterPublicKeyParameters){
		// Leaves hid and userPublicKeyParameters as they were, so this overload alone does not
		// prepare verify.
		userPrivateKeyParameters = userKeyParameters;
		this.masterPublicKeyParameters = masterPublicKeyParameters;
		
		try {
			device = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException("Get HSM device instance error", e);
		}
	}
	
	/**
	 * SM9 在HSM设备进行签名，签名结果DER编码
	 * @param data
	 * @return DER 编码的SM9 签名
	 */
	public byte[] sign(byte[] data) {
		// The HSM address travels with the private key parameters and is handed to every device
		// call below.
		String hsmIP = this.userPrivateKeyParameters.getHsmIP();
		int userPrivateKeyIndex = this.userPrivateKeyParameters.getKeyIndex();

		byte[] xa = this.masterPublicKeyParameters.getXa();
		byte[] xb = this.masterPublicKeyParameters.getXb();
		byte[] ya = this.masterPublicKeyParameters.getYa();
		byte[] yb = this.masterPublicKeyParameters.getYb();
		SM9refSignMasterPublicKey refSignMasterPublicKey = new SM9refSignMasterPublicKey(xa, xb, ya, yb);
		SM9refSignature refSignature;
		byte[] pairG = this.masterPublicKeyParameters.getPairG();
		// A positive index, e.g. 3, uses the internal form that passes only the index to the
		// device; 0 or a negative index builds the key from its x and y coordinates instead.
		if (userPrivateKeyIndex > 0) {
			try {
				// pairG is optional: when the master key carries it, the overload taking pairG is
				// called, otherwise the one without it.
				if (pairG == null){
					refSignature = device.sm9Sign(userPrivateKeyIndex, refSignMasterPublicKey, data, hsmIP);
				}
				else {
					refSignature = device.sm9Sign(userPrivateKeyIndex, refSignMasterPublicKey, pairG, data, hsmIP);
				}
			
			} catch (CryptoException e) {
				throw new RuntimeCryptoException("Fail to internal sm9Sign", e);
			}
		}
		else {
			byte[] x, y;
			x = this.userPrivateKeyParameters.getX();
			y = this.userPrivateKeyParameters.getY();
			SM9refSignUserPrivateKey refSignUserPrivateKey = new SM9refSignUserPrivateKey(x, y);
			try {
				if (pairG == null){
					refSignature = device.sm9Sign(refSignUserPrivateKey, refSignMasterPublicKey, data, hsmIP);
				}
				else {
					refSignature = device.sm9Sign(refSignUserPrivateKey, refSignMasterPublicKey, pairG, data, hsmIP);
				}
			} catch (CryptoException e) {
				throw new RuntimeCryptoException("Fail to external sm9Sign", e);
			}
		}

		// The device result is repacked as h, x and y into an SM9Signature, the same structure
		// verify parses back.
		byte[] h, x, y;
		h = refSignature.getH();
		x = refSignature.getX();
		y = refSignature.getY();
		SM9Signature signature = new SM9Signature(h, x, y);
		try {
			return signature.getEncoded("DER");
		} catch (IOException e) {
			throw new RuntimeCryptoException("Fail to encode sm9 signature", e);
		}
		
	}
	
	/**
	 * 使用HSM设备对签名进行验证
	 * @param data 原文数据
	 * @param signature DER 编码的 SM9 签名
	 * @return 验证成功返回true，否则 false
	 */
	public boolean verify(byte[] data, byte[] signature) {
		String hsmIP = this.userPublicKeyParameters.getHsmIP();
		byte[] userId = this.userPublicKeyParameters.getUserId();
	
		byte[] pairG = this.masterPublicKeyParameters.getPairG();
		byte[] xa = this.masterPublicKeyParameters.getXa();
		byte[] xb = this.masterPublicKeyParameters.getXb();
		byte[] ya = this.masterPublicKeyParameters.getYa();
		byte[] yb = this.masterPublicKeyParameters.getYb();
		SM9refSignMasterPublicKey refSignMasterPublicKey = new SM9refSignMasterPublicKey(xa, xb, ya, yb);
		// The signature bytes must be the DER form that sign returns; they are split back into h
		// and the x, y coordinates.
		SM9Signature sm9Signature = SM9Signature.getInstance(signature);
		byte[] h = sm9Signature.getH();
		// The parsed coordinates are converted back to byte arrays with
		// BigIntegerUitl.asUnsigned32ByteArray before building the device's SM9refSignature.
		byte[] x = BigIntegerUitl.asUnsigned32ByteArray(sm9Signature.getSm9SignPrivateKey().getX());
		byte[] y = BigIntegerUitl.asUnsigned32ByteArray(sm9Signature.getSm9SignPrivateKey().getY());
		SM9refSignature refSignature = new SM9refSignature(h, x, y); 
		
		try {
			// The device result is returned as is; a CryptoException is rethrown as
			// RuntimeCryptoException rather than turned into false.
			if (pairG == null){
				return device.sm9Verify(this.hid, userId, refSignMasterPublicKey, data, refSignature, hsmIP);
			}
			else {
			    return device.sm9Verify(this.hid, userId, refSignMasterPublicKey, pairG, data, refSignature, hsmIP);
			}
		} catch (CryptoException e) {
			throw new RuntimeCryptoException("SM9 verify error", e);
		}
	}

}
