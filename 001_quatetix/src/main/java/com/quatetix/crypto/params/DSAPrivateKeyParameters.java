package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * Always marked private; the two-argument form leaves bits, key index and key type at 0.
 */
public class DSAPrivateKeyParameters extends DSAKeyParameters {
	private BigInteger x;

	public DSAPrivateKeyParameters(BigInteger x, DSAParameters params) {
		super(true, params);
		this.x = x;
	}

	public DSAPrivateKeyParameters(int keyIndex, int keyType, int bits, BigInteger x, DSAParameters params) {
		super(keyIndex, keyType, bits, true, params);
		this.x = x;
	}

	public DSAPrivateKeyParameters(int bits, BigInteger x, DSAParameters params) {
		super(bits, true, params);
		this.x = x;
	}

	public BigInteger getX() {
		return x;
	}
}
