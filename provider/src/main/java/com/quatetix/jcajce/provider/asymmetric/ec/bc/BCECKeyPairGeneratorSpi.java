/*
 * KeyPairGenerator front end that turns a parameter spec into a pair of key handles. initialize
 * must run first: it stores the spec and its pin and configures the engine with the spec's key
 * parameter. generateKeyPair asks the engine for a pair, wraps its public half in a public-key
 * object, and builds the private key from the spec alone. Two concrete subclasses pick an ECDSA or
 * an Ed25519 engine.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bc;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.AsymmetricCipherKeyPairGenerator;
import com.quatetix.crypto.generators.ECHsmKeyPairGenerator;
import com.quatetix.crypto.generators.ECKeyPairGenerator;
import com.quatetix.crypto.generators.Ed25519HsmKeyPairGenerator;
import com.quatetix.crypto.params.ECKeyGenerationParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.Ed25519PublicKeyParameters;
import com.quatetix.jcajce.provider.asymmetric.ec.bcbip.SwBCBipAlgorithmParameterSpec;
import com.quatetix.math.ec.ECPoint;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

abstract public class BCECKeyPairGeneratorSpi extends KeyPairGenerator {

	public BCECKeyPairGeneratorSpi(String algorithmName) {
		super(algorithmName);
	}

	public static class EC extends BCECKeyPairGeneratorSpi {

		/**
		 * pin and param are set only by initialize. Before that, generateKeyPair passes a null
		 * spec into both keys.
		 */
		String pin;
		String algorithm;
		BCECGenParameterSpec param;
		AsymmetricCipherKeyPairGenerator engine;

		public EC(String algorithm,AsymmetricCipherKeyPairGenerator engine) {
			super(algorithm);
			this.engine = engine;
			this.algorithm = algorithm;
		}

		public void initialize(int strength, SecureRandom random) {
			// Size-only initialisation is refused; a key index and pin must come through a spec.
			throw new UnsupportedOperationException("BC not support this method");
		}

		public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			// The Bip subclass of the spec is excluded, even though it would pass the instanceof
			// check.
			if ((params instanceof BCECGenParameterSpec) && !(params instanceof SwBCBipAlgorithmParameterSpec)) {
				param  = (BCECGenParameterSpec) params;
				pin = param.getPin();
				engine.init(new ECKeyGenerationParameters(param.getHsmKeyParameter()));
			} else {
				throw new InvalidAlgorithmParameterException("parameter object should be BCECGenParameterSpec");
			}
		}
		
		public KeyPair generateKeyPair() {
			BCECJCEECPublicKey publicKey;
			BCECJCEECPrivateKey privateKey;

			AsymmetricCipherKeyPair pair = engine.generateKeyPair();

			// Engines that are ECKeyPairGenerator instances yield an EC point. The public half
			// from any other engine is cast to Ed25519 parameters, and that cast fails if it is of
			// another kind.
			if(engine instanceof ECKeyPairGenerator)
			{
				ECPublicKeyParameters ecPublicKeyParameters = (ECPublicKeyParameters) pair.getPublic();
				ECPoint ecPoint = ecPublicKeyParameters.getQ();
				publicKey = new BCECJCEECPublicKey(param, ecPoint);
			}else
			{
				Ed25519PublicKeyParameters ed25519PublicKeyParameters = (Ed25519PublicKeyParameters) pair.getPublic();
				publicKey = new BCECJCEECPublicKey(param, ed25519PublicKeyParameters.getEncoded());
			}
			// The private half carries only the spec's index, type and pin, not the generated
			// secret.
			privateKey = new BCECJCEECPrivateKey(algorithm, param);

			return new KeyPair(publicKey, privateKey);
		}
	}
	public static class ECDSABC extends EC {
		public ECDSABC() {
			super("ECDSA",new ECHsmKeyPairGenerator());
		}
	}
	public static class Ed25519BC extends EC {
		public Ed25519BC() {
			// The boolean passed to the Ed25519 engine has no meaning shown here.
			super("Ed25519",new Ed25519HsmKeyPairGenerator(true));
		}
	}

}
