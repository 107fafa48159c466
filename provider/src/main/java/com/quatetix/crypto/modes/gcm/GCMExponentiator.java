package com.quatetix.crypto.modes.gcm;

/**
 * Interface for GCM exponentiation strategies
 */
public interface GCMExponentiator
{
	/**
	 * Initialise with key material
	 * 
	 * @param x extracted from the key
	 */
	void init(byte[] x);

	/**
	 * Raise X to the power (2^e)+1 in the field defined in GCM
	 * 
	 * @param e the exponent
	 * @param z the output
	 */
	void exponentiateX(long e, byte[] z);
}
