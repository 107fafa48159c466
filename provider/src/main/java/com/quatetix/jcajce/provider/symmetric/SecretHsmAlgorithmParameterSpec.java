/*
 * Narrows the HSM parameter spec for secret keys; HsmKeyGenerator accepts only this subtype. The
 * index constructors allow only KEY_TYPE_COMMON.
 */
package com.quatetix.jcajce.provider.symmetric;

import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

public class SecretHsmAlgorithmParameterSpec extends HsmAlgorithmParameterSpec
{
	public SecretHsmAlgorithmParameterSpec(int keySize)
	{
		super(keySize);
	}

	public SecretHsmAlgorithmParameterSpec(int keySize, String hsmIP)
	{
		super(keySize, hsmIP);
	}

	public SecretHsmAlgorithmParameterSpec(int index, int type)
	{
		super(index, type);
		// Runs after the super constructor, so any check there happens first and a wrong type is
		// caught only afterwards.
		if (type != HsmKeyParameter.KEY_TYPE_COMMON) {
			throw new IllegalArgumentException("The type must be KEY_TYPE_COMMON");
		}
	}

	public SecretHsmAlgorithmParameterSpec(int index, int type, String hsmIP)
	{
		super(index, type, hsmIP);
		if (type != HsmKeyParameter.KEY_TYPE_COMMON) {
			throw new IllegalArgumentException("The type must be KEY_TYPE_COMMON");
		}
	}
}
