package com.quatetix.crypto.params;

/**
 * Adds DSA domain parameters; each constructor passes the key fields on to the matching base
 * constructor.
 */
public class DSAKeyParameters extends AsymmetricKeyParameter {
	private DSAParameters params;

	public DSAKeyParameters(boolean isPrivate, DSAParameters params) {
		super(isPrivate);
		this.params = params;
	}

	/**
	 * Argument order differs from the base constructor, which takes the private flag first.
	 */
	public DSAKeyParameters(int keyIndex, int keyType, int bits, boolean isPrivate, DSAParameters params) {
		super(isPrivate, keyIndex, keyType, bits);
		this.params = params;
	}

	public DSAKeyParameters(int bits, boolean isPrivate, DSAParameters params) {
		super(isPrivate, bits);
		this.params = params;
	}

	public DSAParameters getParameters() {
		return params;
	}
}
