/*
 * Holds a seed for key derivation, passed through Arrays.clone both when stored and when returned.
 */
package com.quatetix.crypto.params;

import com.quatetix.crypto.DerivationParameters;
import com.quatetix.util.Arrays;

public class ISO18033KDFParameters implements DerivationParameters {
	byte[] seed;

	public ISO18033KDFParameters(byte[] seed) {
		this.seed = Arrays.clone(seed);
	}

	public byte[] getSeed() {
		return Arrays.clone(seed);
	}
}
