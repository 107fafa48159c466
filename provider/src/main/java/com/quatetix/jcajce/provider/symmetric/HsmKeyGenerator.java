/*
 * Builds secret keys for the JCA KeyGenerator API as HsmSecretKeySpec objects. Each key holds
 * random bytes, keySize/8 of them, plus an optional device key index and hsmIP. The three
 * engineInit overloads set the shared random source and then either a key size or a key index.
 * engineGenerateKey picks a random source if none was given, fills the bytes and, for a nonzero
 * index, asks the device whether that key exists. Each nested subclass fixes an algorithm name and
 * a default size, and Mappings registers those subclasses with the provider.
 */
package com.quatetix.jcajce.provider.symmetric;

import com.quatetix.asn1.nist.NISTObjectIdentifiers;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class HsmKeyGenerator extends KeyGeneratorSpi {
	protected String hsmIP;
	/**
	 * Stays null until a non-null SecureRandom reaches an engineInit, or until engineGenerateKey
	 * chooses one.
	 */
	protected Random rnd;
	protected int keySize;
	protected int defaultKeySize;
	protected int keyIndex;
	/**
	 * True until some random source is set; engineGenerateKey reads it to decide whether it must
	 * pick one itself.
	 */
	protected boolean uninitialised = true;
	protected String algName;

	protected HsmKeyGenerator(String algName, int defaultKeySize) {
		this.algName = algName;
		this.defaultKeySize = defaultKeySize;
		this.keySize = defaultKeySize;
	}

	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (random != null) {
			this.rnd = random;
			this.uninitialised = false;
		}
		// Any other spec type, and a null spec, is skipped without error, so only the random
		// argument takes effect.
		if ((params != null) && (params instanceof HsmAlgorithmParameterSpec)) {
			if ((params instanceof SecretHsmAlgorithmParameterSpec)) {
				SecretHsmAlgorithmParameterSpec hsmAlgorithmParameterSpec = (SecretHsmAlgorithmParameterSpec) params;
				if (hsmAlgorithmParameterSpec.getHsmKeyParameter() != null) {
					// With a key parameter, only keyIndex changes and keySize keeps its earlier
					// value, which still sets how many random bytes are made.
					this.keyIndex = hsmAlgorithmParameterSpec.getHsmKeyParameter().getsIndex();
				} else {
					this.keySize = hsmAlgorithmParameterSpec.getKeySize();
				}
				// Assigned in both branches, so a spec without an address sets hsmIP to whatever
				// getHsmIP returns, null included.
				this.hsmIP = hsmAlgorithmParameterSpec.getHsmIP();
			} else {
				throw new InvalidAlgorithmParameterException(
						"params should be a SecretHsmAlgorithmParameterSpec, but is HsmAlgorithmParameterSpec");
			}

		}
	}

	protected void engineInit(SecureRandom random) {
		if (random != null) {
			this.rnd = random;
			this.uninitialised = false;
		}
	}

	protected void engineInit(int keySize, SecureRandom random) {
		if (random != null) {
			this.rnd = random;
			this.uninitialised = false;
		}
		// the upper bits of keySize carry an internal HSM key index; zero means a plain key size
		this.keyIndex = (keySize >> 16);
		// Example: 256 >> 16 is 0, so keySize becomes 256; 0x00050080 >> 16 is 5, so keyIndex is 5
		// and keySize stays as before.
		if (this.keyIndex == 0) {
			this.keySize = keySize;
		}
	}

	public static class DESede3 extends HsmKeyGenerator {
		public DESede3() {
			super("DESede3", 192);
		}
	}

	public static class DESede extends HsmKeyGenerator {
		public DESede() {
			super("DESede", 128);
		}
	}

	public static class SM1 extends HsmKeyGenerator {
		public SM1() {
			super("SM1", 128);
		}
	}

	public static class SM4 extends HsmKeyGenerator {
		public SM4() {
			super("SM4", 128);
		}
	}

	public static class SM7 extends HsmKeyGenerator {
		public SM7() {
			super("SM7", 128);
		}
	}

	public static class SSF33 extends HsmKeyGenerator {
		public SSF33() {
			super("SSF33", 128);
		}
	}

	public static class AES extends HsmKeyGenerator {
		public AES() {
			super("AES", 128);
		}
	}

	protected SecretKey engineGenerateKey() {

		if (this.uninitialised) {
			try {
				// If that provider or algorithm cannot be obtained, any exception drops to a
				// default SecureRandom.
				this.rnd = SecureRandom.getInstance("RND", "SwxaJCE");
			} catch (Exception e) {
				this.rnd = new SecureRandom();
			}
			this.uninitialised = false;
		}
		// Example: DESede3's 192 bits give 24 bytes and the 128-bit default gives 16. The bytes
		// are made even when a key index is set.
		byte[] data = new byte[this.keySize / 8];
		this.rnd.nextBytes(data);

		if (this.keyIndex > 0) {
			try {
				// A CryptoException from the device call becomes an unchecked
				// RuntimeCryptoException, as does a missing key.
				boolean existing = SwxaDeviceFactory.getInstance().isKeyExisting(this.keyIndex, 1);
				if (!existing) {
					throw new RuntimeCryptoException("Key is not existing: keyIndex=" + this.keyIndex);
				}
			} catch (CryptoException e) {
				throw new RuntimeCryptoException("Fail to get key status: keyIndex=" + this.keyIndex, e);
			}
		}

		return new HsmSecretKeySpec(this.keyIndex, data, this.algName, hsmIP);
	}

	/**
	 * The AES OIDs and the 3DES, DESede and DES3 names are aliases to the entries "AES.HSM" and
	 * "DESEDE.HSM", while DESEDE3 is registered directly under its name and its OID.
	 */
	public static class Mappings extends SymmetricAlgorithmProvider {
		private static final String PREFIX = HsmKeyGenerator.class.getName();

		public void configure(ConfigurableProvider provider) {
			provider.addAlgorithmHsm("KeyGenerator.SM1", PREFIX + "$SM1");
			provider.addAlgorithmHsm("KeyGenerator." + GBObjectIdentifiers.sm1, PREFIX + "$SM1");
			provider.addAlgorithmHsm("KeyGenerator.SM4", PREFIX + "$SM4");
			provider.addAlgorithmHsm("KeyGenerator." + GBObjectIdentifiers.sm4, PREFIX + "$SM4");
			provider.addAlgorithmHsm("KeyGenerator.SM7", PREFIX + "$SM7");
			provider.addAlgorithmHsm("KeyGenerator." + GBObjectIdentifiers.sm7, PREFIX + "$SM7");
			provider.addAlgorithmHsm("KeyGenerator.SSF33", PREFIX + "$SSF33");
			provider.addAlgorithmHsm("KeyGenerator." + GBObjectIdentifiers.ssf33, PREFIX + "$SSF33");
			provider.addAlgorithmHsm("KeyGenerator.AES", PREFIX + "$AES");
			provider.addAlgorithmHsm("Alg.Alias.KeyGenerator." + NISTObjectIdentifiers.id_aes128_CBC, "AES.HSM");
			provider.addAlgorithmHsm("Alg.Alias.KeyGenerator." + NISTObjectIdentifiers.id_aes128_ECB, "AES.HSM");
			provider.addAlgorithmHsm("KeyGenerator.DESEDE", PREFIX + "$DESede");
			provider.addAlgorithmHsm("Alg.Alias.KeyGenerator.3DES", "DESEDE.HSM");
			provider.addAlgorithmHsm("Alg.Alias.KeyGenerator.DESede", "DESEDE.HSM");
			provider.addAlgorithmHsm("Alg.Alias.KeyGenerator.DES3", "DESEDE.HSM");
			provider.addAlgorithmHsm("KeyGenerator.DESEDE3", PREFIX + "$DESede3");
			provider.addAlgorithmHsm("KeyGenerator." + PKCSObjectIdentifiers.des_EDE3_CBC, PREFIX + "$DESede3");
		}
	}
}
