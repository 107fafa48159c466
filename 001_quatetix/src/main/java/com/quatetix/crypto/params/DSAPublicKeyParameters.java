package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * Always marked public; the two-argument form leaves bits, key index and key type at 0.
 */
public class DSAPublicKeyParameters extends DSAKeyParameters {
	private BigInteger y;

	public DSAPublicKeyParameters(BigInteger y, DSAParameters params) {
		super(false, params);
		this.y = y;
	}

	public DSAPublicKeyParameters(int bits, BigInteger y, DSAParameters params) {
		super(bits, false, params);
		this.y = y;
	}

	public DSAPublicKeyParameters(int keyIndex, int keyType, int bits, BigInteger y, DSAParameters params) {
		super(keyIndex, keyType, bits, false, params);
		this.y = y;
	}

	public BigInteger getY() {
		return y;
	}
}
