/*
 * Signs and verifies DSA on a hardware crypto device obtained from SwxaDeviceFactory, not in
 * software. init stores the key and fetches the device. generateSignature and verifySignature then
 * choose between two device calls by the key's index: index 0 turns the key parameters into a
 * device key structure with the two helpers at the end, while any other index sends the device
 * only the index, key type and host string. Signatures cross the device boundary as r and s
 * BigIntegers, converted through DSAStructureUtil. Device errors are logged at INFO and rethrown
 * as RuntimeCryptoException.
 */
package com.quatetix.crypto.signers;

import com.quatetix.asn1.pkcs.DSASignStructure;
import com.quatetix.asn1.pkcs.DSAStructureUtil;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.DSAKeyParameters;
import com.quatetix.crypto.params.DSAParameters;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;
import com.quatetix.crypto.params.DSAPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.PrintUtil;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.encoders.Hex;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DSAHsmSigner extends DSASigner {
	private Logger logger = CryptoLogger.logger;
	/**
	 * Set by init and read by both operations and both conversion helpers; it is null until init
	 * runs, which the two public operations check first.
	 */
	protected DSAKeyParameters key;
	private ISDSCrypto device;

	public DSAHsmSigner() {
	}

	/**
	 * forSign is not read: the one key field serves both operations, and whether it holds a
	 * private or a public key decides which operation can work with index 0. A
	 * ParametersWithRandom wrapper is unwrapped and its random source is not kept.
	 */
	public void init(boolean forSign, CipherParameters param) {
		if (param instanceof ParametersWithRandom) {
			ParametersWithRandom rParam = (ParametersWithRandom) param;
			this.key = (DSAKeyParameters) rParam.getParameters();
		} else {
			this.key = (DSAKeyParameters) param;
		}
		try {
			// Any exception while obtaining the device is wrapped, so init fails only with
			// RuntimeCryptoException.
			this.device = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException("Get HSM device instance error", e);
		}
	}

	public BigInteger[] generateSignature(byte in[]) {
		if (this.key == null) {
			throw new IllegalStateException("DSA sign engine not initialised");
		}
		DSArefSignature signature = null;
		byte[] dataInput = in;
		int keyIndex = this.key.getKeyIndex();
		int keyType = this.key.getKeyType();
		String hsmIP = this.key.getHsmIP();
		// With index 0 the key material itself goes to the device, so the key must be a
		// DSAPrivateKeyParameters here; a non-zero index gives the device only the index and type.
		if (keyIndex == 0) {
			IDSArefPrivateKey privateKey = getIDSARefPrivateKey((DSAPrivateKeyParameters) key);
			try {
				signature = device.dsaSign(privateKey, dataInput, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "DSASign error");
					logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("External DSA private key signature error", e);
			}
		} else {
			try {
				signature = device.dsaSign(keyIndex, keyType, dataInput, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "DSASign error");
					logger.log(Level.INFO, "key Index:\n" + keyIndex);
					logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("Internal DSA private key signature error", e);
			}
		}

		// The device signature structure is split into r and s through DSAStructureUtil, the same
		// pair that verifySignature rebuilds.
		DSASignStructure signatureSt = DSAStructureUtil.convert(signature);
		return (new BigInteger[] { signatureSt.getR(), signatureSt.getS() });
	}

	public boolean verifySignature(byte in[], BigInteger r, BigInteger s) {
		if (this.key == null) {
			throw new IllegalStateException("DSA sign engine not initialised");
		}

		DSArefSignature signature = null;
		byte[] dataInput = in;
		int keyIndex = this.key.getKeyIndex();
		int keyType = this.key.getKeyType();
		String hsmIP = this.key.getHsmIP();
		try {
			// key.getBits() sizes the device structure, so r and s are laid out for the key's
			// length; a conversion failure is reported as a structure error before any device
			// call.
			DSASignStructure signatureSt = new DSASignStructure(r, s);
			signature = DSAStructureUtil.convert(key.getBits(), signatureSt);
		} catch (Exception e) {
			logger.log(Level.INFO, "DSA signed data:" + Hex.toHexString(dataInput));
			throw new RuntimeCryptoException("DSA signature structure error", e);
		}

		// With index 0 the key must be public, because it is cast to DSAPublicKeyParameters.
		if (keyIndex == 0) {
			IDSArefPublicKey publicKey = getIDSArefPublicKey((DSAPublicKeyParameters) key);
			try {
				return device.dsaVerify(publicKey, dataInput, signature, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "DSAVerify error", e);
					logger.log(Level.INFO, "publicKey:\n" + publicKey.toString());
					logger.log(Level.INFO, "signature:\n" + signature.toString());
					logger.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("External DSA public key verification error", e);
			}
		} else {
			try {
				return device.dsaVerify(keyIndex, keyType, dataInput, signature, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "DSAVerify error", e);
					logger.log(Level.INFO, "keyIndex:\n" + keyIndex);
					logger.log(Level.INFO, "signature:\n" + signature.toString());
					logger.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("Internal DSA public key verification error", e);
			}
		}
	}

	private IDSArefPublicKey getIDSArefPublicKey(DSAPublicKeyParameters keyParam) {
		int bits = keyParam.getBits();
		// toByteArray gives two's-complement bytes, so a value whose top bit is set gains a
		// leading zero byte: a 2048-bit P with its high bit set yields 257 bytes, not 256.
		byte Y[] = keyParam.getY().toByteArray();
		byte[] P = key.getParameters().getP().toByteArray();
		byte[] Q = key.getParameters().getQ().toByteArray();
		byte[] G = key.getParameters().getG().toByteArray();
		IDSArefPublicKey keyRef = null;
		// Exactly 2048 bits still takes the Lite structure; only larger sizes, such as 3072, use
		// Ex.
		if (bits > 2048) {
			keyRef = new DSArefPublicKeyEx(bits, P, Q, G, Y);
		} else {
			keyRef = new DSArefPublicKeyLite(bits, P, Q, G, Y);
		}
		return keyRef;
	}

	public IDSArefPrivateKey getIDSARefPrivateKey(DSAPrivateKeyParameters keyParam) {
		DSAParameters dsaParameters = key.getParameters();
		IDSArefPrivateKey keyRef = null;
		int bits = key.getBits();
		byte[] P = dsaParameters.getP().toByteArray();
		byte[] Q = dsaParameters.getQ().toByteArray();
		byte[] G = dsaParameters.getG().toByteArray();
		// X goes through BigIntegerUitl.asUnsigned32ByteArray rather than the plain toByteArray
		// used for P, Q and G.
		byte[] X = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getX());
		if (bits > 2048) {
			// No public value Y is computed here; a zero-filled array of 512 bytes for Ex, or 256
			// for Lite, fills that slot, and X carries the private value.
			byte[] Y = new byte[512];
			keyRef = new DSArefPrivateKeyEx(bits, P, Q, G, Y, X);
		} else {
			byte[] Y = new byte[256];
			keyRef = new DSArefPrivateKeyLite(bits, P, Q, G, Y, X);
		}
		return keyRef;
	}

}
