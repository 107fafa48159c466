package com.quatetix.jcajce.provider.symmetric;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters for JrBlockCipher: the IV and the SAF key-derivation factor, either of which may be
 * null.
 */
public class JrAlgorithmParameterSpec implements AlgorithmParameterSpec {
	private byte[] iv;
	private byte[] factor;

	public JrAlgorithmParameterSpec(byte[] iv, byte[] factor) {
		this.iv = iv;
		this.factor = factor;
	}

	public byte[] getIv() {
		return iv;
	}

	public byte[] getFactor() {
		return factor;
	}
}
