package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * Always marked private; d sits beside the inherited domain parameters.
 */
public class ECPrivateKeyParameters extends ECKeyParameters {
	BigInteger d;
	/**
	 * Set only by the constructor with a key index; null for every other constructor.
	 */
	String pin;

	public ECPrivateKeyParameters(BigInteger d, ECDomainParameters params) {
		super(true, params);
		this.d = d;
	}

	public ECPrivateKeyParameters(int keyIndex, int keyType, int bits, int curveType, BigInteger d,
			ECDomainParameters params, String pin) {
		super(keyIndex, keyType, bits, curveType, true, params);
		this.d = d;
		this.pin = pin;
	}

	public ECPrivateKeyParameters(int bits, int curveType, BigInteger d, ECDomainParameters params) {
		super(bits, curveType, true, params);
		this.d = d;
	}

	public BigInteger getD() {
		return d;
	}

	public String getPin() {
		return pin;
	}
}
