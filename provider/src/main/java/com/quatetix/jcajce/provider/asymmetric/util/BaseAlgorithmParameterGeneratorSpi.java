/*
 * Abstract base for algorithm parameter generators. It gives subclasses createParametersInstance,
 * which gets an AlgorithmParameters object for a named algorithm through a JcaJceHelper held by
 * each instance.
 */
package com.quatetix.jcajce.provider.asymmetric.util;

import com.quatetix.jcajce.util.JcaJceHelper;
import com.quatetix.jcajce.util.SWJcaJceHelper;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public abstract class BaseAlgorithmParameterGeneratorSpi extends AlgorithmParameterGeneratorSpi
{
	private final JcaJceHelper helper = new SWJcaJceHelper();

	/**
	 * Lookup failures from the helper reach the caller as the two declared checked exceptions.
	 */
	protected final AlgorithmParameters createParametersInstance(String algorithm)
			throws NoSuchAlgorithmException, NoSuchProviderException
	{
		return helper.createAlgorithmParameters(algorithm);
	}
}
