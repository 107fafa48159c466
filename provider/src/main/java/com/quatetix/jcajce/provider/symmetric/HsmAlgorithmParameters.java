package com.quatetix.jcajce.provider.symmetric;

import com.quatetix.jcajce.provider.symmetric.util.IvAlgorithmParameters;

/**
 * AlgorithmParameters of the HSM block ciphers.
 */
public class HsmAlgorithmParameters
{
	/**
	 * The IV of SM1, SM4, SM7 and SSF33, as an IvParameterSpec or a DER OCTET STRING.
	 */
	public static class IVAlgorithmParameters extends IvAlgorithmParameters
	{
	}
}
