package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * 公钥的modulus和私钥的exponent以及其它私钥信息
 */
public class RSAKeyParameters extends AsymmetricKeyParameter {
	private BigInteger modulus;
	private BigInteger exponent;
	/**
	 * Set only by the constructor taking a label; every other constructor leaves it null.
	 */
	private String keyLabel;

	/**
	 * 公钥/私钥构造方法（含密钥长度）
	 */
	public RSAKeyParameters(int bits, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
		super(isPrivate, bits);
		this.modulus = modulus;
		this.exponent = exponent;
	}

	/**
	 * 公钥/私钥构造方法
	 */
	public RSAKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
		// Without bits, the key length stays 0, as do the key index and key type.
		super(isPrivate);
		this.modulus = modulus;
		this.exponent = exponent;
	}

	/**
	 * SDF公钥/私钥构造方法
	 */
	public RSAKeyParameters(int keyIndex, int keyType, int bits, boolean isPrivate, BigInteger modulus, BigInteger exponent) {
		super(isPrivate, keyIndex, keyType, bits);
		this.exponent = exponent;
		this.modulus = modulus;
	}

	/**
	 * SDF公钥/私钥构造方法（含密钥标签）
	 */
	public RSAKeyParameters(int keyIndex, String keyLabel,int keyType, int bits, boolean isPrivate, BigInteger modulus,
			BigInteger exponent) {
		super(isPrivate, keyIndex, keyType, bits);
		this.keyLabel = keyLabel;
		this.exponent = exponent;
		this.modulus = modulus;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getExponent() {
		return exponent;
	}

	/**
	 * These overrides return the same inherited fields that the base class getters return.
	 */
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

	public String getKeyLabel(){
		return keyLabel;
	}
}
