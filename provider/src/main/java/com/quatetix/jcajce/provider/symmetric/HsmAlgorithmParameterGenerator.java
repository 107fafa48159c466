/*
 * Produces AlgorithmParameters holding a fresh random IV, with each nested subclass fixing the
 * cipher name and a 16-byte IV length. The size form of engineInit only records the SecureRandom.
 * engineGenerateParameters fills the IV and loads it into a parameters object looked up by that
 * name.
 */
package com.quatetix.jcajce.provider.symmetric;

import com.quatetix.jcajce.provider.asymmetric.util.BaseAlgorithmParameterGeneratorSpi;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * Generates a random IV for an HSM block cipher, as AlgorithmParameters of this provider.
 */
public class HsmAlgorithmParameterGenerator extends BaseAlgorithmParameterGeneratorSpi
{
	private final String algName;
	private final int ivSize;
	private SecureRandom random;

	protected HsmAlgorithmParameterGenerator(String algName, int ivSize)
	{
		this.algName = algName;
		this.ivSize = ivSize;
	}

	/**
	 * The size argument is ignored because the IV length comes from the subclass; a null random is
	 * allowed and is replaced with a new SecureRandom at generation time.
	 */
	protected void engineInit(int size, SecureRandom random)
	{
		this.random = random;
	}

	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
			throws InvalidAlgorithmParameterException
	{
		// Spec-based initialisation is refused for every input, so only the size form, or no
		// initialisation at all, can be used.
		throw new InvalidAlgorithmParameterException("No supported AlgorithmParameterSpec for " + algName
				+ " parameter generation.");
	}

	protected AlgorithmParameters engineGenerateParameters()
	{
		byte[] iv = new byte[ivSize];
		(random != null ? random : new SecureRandom()).nextBytes(iv);
		try
		{
			// Any failure creating or initialising the parameters object is rethrown unchecked,
			// because engineGenerateParameters declares no checked exceptions.
			AlgorithmParameters params = createParametersInstance(algName);
			params.init(new IvParameterSpec(iv));
			return params;
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static class SM1 extends HsmAlgorithmParameterGenerator
	{
		public SM1()
		{
			super("SM1", 16);
		}
	}

	public static class SM4 extends HsmAlgorithmParameterGenerator
	{
		public SM4()
		{
			super("SM4", 16);
		}
	}

	public static class SM7 extends HsmAlgorithmParameterGenerator
	{
		public SM7()
		{
			super("SM7", 16);
		}
	}

	public static class SSF33 extends HsmAlgorithmParameterGenerator
	{
		public SSF33()
		{
			super("SSF33", 16);
		}
	}
}
