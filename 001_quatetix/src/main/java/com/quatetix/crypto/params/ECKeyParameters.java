package com.quatetix.crypto.params;

public class ECKeyParameters extends AsymmetricKeyParameter {
	ECDomainParameters params;
	/**
	 * Stays 0 when only the private flag and domain parameters are given.
	 */
	int curveType;

	public int getCurveType() {
		return curveType;
	}

	protected ECKeyParameters(boolean isPrivate, ECDomainParameters params) {
		super(isPrivate);
		this.params = params;
	}

	/**
	 * Argument order differs from the base constructor, which takes the private flag first.
	 */
	protected ECKeyParameters(int keyIndex, int keyType, int bits, int curveType, boolean isPrivate,
			ECDomainParameters params) {
		super(isPrivate, keyIndex, keyType, bits);
		this.params = params;
		this.curveType = curveType;
	}

	public ECKeyParameters(int bits, int curveType, boolean isPrivate, ECDomainParameters params) {
		super(isPrivate, bits);
		this.params = params;
		this.curveType = curveType;
	}

	public ECDomainParameters getParameters() {
		return params;
	}
}
