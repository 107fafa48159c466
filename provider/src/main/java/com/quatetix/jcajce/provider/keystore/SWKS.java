/*
 * Registers the keystore types SWKS and SWKS1 with a configurable provider, mapping each name to
 * an implementation class given as a string.
 */
package com.quatetix.jcajce.provider.keystore;

import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import com.quatetix.jcajce.provider.util.AsymmetricAlgorithmProvider;

public class SWKS
{
	private static final String PREFIX = "com.quatetix.jcajce.provider.keystore.swks.";

	public static class Mappings extends AsymmetricAlgorithmProvider
	{
		public void configure(ConfigurableProvider provider)
		{
			provider.addAlgorithm("KeyStore.SWKS", PREFIX + "SWKSKeyStore$SwxaStore");
			// SWKS1 maps to the same class that SWKSHSM registers.
			provider.addAlgorithm("KeyStore.SWKS1", PREFIX + "SWKSKeyStore1$SwxaStore1");
		}
	}
}
