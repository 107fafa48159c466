package com.quatetix.crypto.params;

/**
 * Key index, type and bit length; unset values read as 0 in the implementations.
 * Implemented by AsymmetricKeyParameter. Unset values read as 0 or null.
 */
public interface SwKeyParams {
	public int getKeyIndex();

	public int getKeyType();

	public int getBits();

	String getHsmIP();
}
