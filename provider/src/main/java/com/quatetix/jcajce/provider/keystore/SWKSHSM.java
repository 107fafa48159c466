/*
 * Registers the keystore type SWKSHSM with a configurable provider as another name for SwxaStore1,
 * the class SWKS also registers as SWKS1.
 */
package com.quatetix.jcajce.provider.keystore;

import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import com.quatetix.jcajce.provider.util.AsymmetricAlgorithmProvider;

public class SWKSHSM
{
	private static final String PREFIX = "com.quatetix.jcajce.provider.keystore.swks.";

	public static class Mappings extends AsymmetricAlgorithmProvider
	{
		public void configure(ConfigurableProvider provider)
		{
			provider.addAlgorithm("KeyStore.SWKSHSM", PREFIX + "SWKSKeyStore1$SwxaStore1");
		}
	}
}
