package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * 公钥的x、y坐标和私钥的d
 */
public class SM2PrivateKeyParameters extends SM2KeyParameters {
	/**
	 * Always marked private; the public coordinates x and y are kept alongside d.
	 */
	private BigInteger d;

	/**
	 * 公钥/私钥的d构造方法
	 */
	public SM2PrivateKeyParameters(int keyIndex, int keyType, int bits, BigInteger x, BigInteger y, BigInteger d) {
		super(keyIndex, keyType, bits, true, x, y);
		this.d = d;
	}

	/**
	 * 公钥/私钥的d构造方法
	 */
	public SM2PrivateKeyParameters(int bits, BigInteger x, BigInteger y, BigInteger d) {
		super(bits, true, x, y);
		this.d = d;
	}

	public BigInteger getD() {
		return d;
	}
}
