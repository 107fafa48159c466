package com.quatetix.crypto.engines;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM9MasterPublicKeyParameters;
import com.quatetix.crypto.params.SM9UserPrivateKeyParameters;
import com.quatetix.crypto.params.SM9UserPublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;

/**
 * Runs SM9 encryption and decryption on an HSM device. The public-key init sets up encryption and
 * the private-key init decryption; process works in the direction of the latest init.
 */
public class SM9HsmEngine {
	private boolean forEncryption;
	private byte hid;
	private int encMode;
	private SM9UserPublicKeyParameters userPublicKeyParameters;
	private SM9UserPrivateKeyParameters userPrivateKeyParameters;
	private SM9MasterPublicKeyParameters masterPublicKeyParameters;

	public SM9HsmEngine() {

	}

	/**
	 * 初始化SM9加密
	 * @param userKeyParameters the receiver's user public key (its user id)
	 * @param masterPublicKeyParameters the encryption master public key
	 * @param hid
	 * @param encMode 0 or 1
	 */
	public void init(SM9UserPublicKeyParameters userKeyParameters, SM9MasterPublicKeyParameters masterPublicKeyParameters, byte hid, int encMode) {
		this.forEncryption = true;
		this.userPublicKeyParameters = userKeyParameters;
		this.masterPublicKeyParameters = masterPublicKeyParameters;
		this.hid = hid;
		this.encMode = encMode;
	}

	/**
	 * 初始化SM9解密
	 * @param userKeyParameters the user's encryption private key
	 * @param encMode 0 or 1, as the data was encrypted
	 */
	public void init(SM9UserPrivateKeyParameters userKeyParameters, int encMode) {
		this.forEncryption = false;
		this.userPrivateKeyParameters = userKeyParameters;
		this.encMode = encMode;
	}

	/**
	 * Encrypts or decrypts data in one device call.
	 * @param data plaintext or ciphertext
	 * @return ciphertext or plaintext
	 */
	public byte[] process(byte[] data) {
		ISDSCrypto device;
		try {
			device = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException("Get HSM device instance error", e);
		}
		try {
			if (forEncryption) {
				SM9refEncMasterPublicKey refEncMasterPublicKey = new SM9refEncMasterPublicKey(
						masterPublicKeyParameters.getX(), masterPublicKeyParameters.getY());
				return device.sm9Encrypt(hid, userPublicKeyParameters.getUserId(), refEncMasterPublicKey, encMode,
						data, userPublicKeyParameters.getHsmIP());
			}
			String hsmIP = userPrivateKeyParameters.getHsmIP();
			byte[] userId = userPrivateKeyParameters.getUserId();
			// An index above zero selects a user key stored inside the device; otherwise the key's
			// coordinates are sent.
			if (userPrivateKeyParameters.getKeyIndex() > 0) {
				return device.sm9Decrypt(userPrivateKeyParameters.getKeyIndex(), userId, encMode, data, hsmIP);
			}
			SM9refEncUserPrivateKey refEncUserPrivateKey = new SM9refEncUserPrivateKey(userPrivateKeyParameters.getXa(),
					userPrivateKeyParameters.getXb(), userPrivateKeyParameters.getYa(), userPrivateKeyParameters.getYb());
			return device.sm9Decrypt(refEncUserPrivateKey, userId, encMode, data, hsmIP);
		} catch (CryptoException e) {
			throw new RuntimeCryptoException(forEncryption ? "Fail to sm9Encrypt" : "Fail to sm9Decrypt", e);
		}
	}
}
