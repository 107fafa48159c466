package com.quatetix.crypto.params;

import com.quatetix.crypto.CipherParameters;

/**
 * 非对称密钥信息
 */
public class AsymmetricKeyParameter implements CipherParameters, SwKeyParams {
	/**
	 * keyIndex, keyType and bits stay 0 unless a constructor sets them; only the four-argument
	 * constructor sets the index and type.
	 */
	int keyIndex;
	int keyType;
	int bits;
	private boolean privateKey;

	/**
	 * 密钥信息（含密钥长度）
	 */
	public AsymmetricKeyParameter(boolean privateKey, int bits) {
		this.privateKey = privateKey;
		this.bits = bits;
	}

	/**
	 * 密钥信息
	 * 
	 * @param privateKey
	 *            true为私钥，false为公钥
	 */
	public AsymmetricKeyParameter(boolean privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * SDF需要的密钥信息
	 */
	public AsymmetricKeyParameter(boolean privateKey, int keyIndex, int keyType, int bits) {
		this.privateKey = privateKey;
		this.keyIndex = keyIndex;
		this.keyType = keyType;
		this.bits = bits;
	}

	/**
	 * 判断密钥为私钥还是公钥
	 * 
	 * @return 私钥返回true，公钥返回false
	 */
	public boolean isPrivate() {
		return privateKey;
	}

	@Override
	public int getKeyIndex() {
		return keyIndex;
	}

	@Override
	public int getKeyType() {
		return keyType;
	}

	@Override
	public int getBits() {
		return bits;
	}
}
