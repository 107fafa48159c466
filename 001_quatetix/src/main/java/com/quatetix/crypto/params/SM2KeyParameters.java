package com.quatetix.crypto.params;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * 公钥的x、y坐标
 */
public class SM2KeyParameters extends AsymmetricKeyParameter {
	/**
	 * Hides the base-class bits; each constructor sets both to the same value, and getBits reads
	 * this one.
	 */
	private int bits;
	private BigInteger x;
	private BigInteger y;

	/**
	 * SDF公钥/私钥构造方法
	 */
	public SM2KeyParameters(int keyIndex, int keyType, int bits, boolean isPrivateKey, BigInteger x, BigInteger y) {
		super(isPrivateKey, keyIndex, keyType, bits);
		this.x = x;
		this.y = y;
		this.bits = bits;
	}

	/**
	 * 公钥/私钥构造方法
	 */
	public SM2KeyParameters(int bits, boolean isPrivateKey, BigInteger x, BigInteger y) {
		super(isPrivateKey, bits);
		this.bits = bits;
		this.x = x;
		this.y = y;
	}

	@Override
	public int getBits() {
		return bits;
	}

	/**
	 * 获取公钥中的X
	 */
	public BigInteger getX() {
		return x;
	}

	/**
	 * 获取公钥中的Y
	 */
	public BigInteger getY() {
		return y;
	}

	/**
	 * 根据公钥的x,y构建ECPoint，任一坐标为空时返回null
	 */
	public ECPoint getW() {
		// Builds a java.security.spec.ECPoint, not the com.quatetix.math.ec point type.
		if (x != null && y != null)
			return new ECPoint(x, y);
		else
			return null;
	}
}
