package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Holds a device key index, a derivation path and a PIN. The constructor rejects an index below 1
 * and a null or over-long path or PIN. An empty path or PIN passes.
 */
public class SwBCBipAlgorithmParameterSpec implements AlgorithmParameterSpec {
	private int keyIndex;
	private String keyPath;
	private String pin;

	/**
	 * 构造方法
	 * 
	 * @param keyIndex 密钥索引, 必须大于0
	 * @param keyPath 密钥路径, 长度不超过512
	 * @param pin 口令, 长度不超过16
	 */
	public SwBCBipAlgorithmParameterSpec(int keyIndex, String keyPath,String pin) {
		if (keyIndex < 1) {
			throw new IllegalArgumentException("The index shoud be > 0");
		}

		if (keyPath == null || keyPath.length() > 512) {
			throw new IllegalArgumentException("The length of keyPath should be 1 - 512");
		}

		if (pin == null || pin.length() > 16) {
			throw new IllegalArgumentException("The length of pin should be 1 - 16");
		}

		this.keyIndex = keyIndex;
		this.keyPath = keyPath;
		this.pin = pin;
	}

	public int getKeyIndex() {
		return keyIndex;
	}

	public String getKeyPath() {
		return keyPath;
	}

	public String getPin() {
		return pin;
	}

}
