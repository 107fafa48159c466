package com.quatetix.crypto.signers;

import com.quatetix.asn1.pkcs.SM2SignStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.encoders.Hex;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SM2 signer that performs signing and verification on the HSM device.
 */
public class SM2HsmSigner extends SM2Signer {
	private Logger logger = CryptoLogger.logger;

	private ISDSCrypto device = null;

	public SM2HsmSigner() {
		super();
	}

	/**
	 * initialise the signer for signature generation or signature verification.
	 * 
	 * @param forSigning true if we are generating a signature, false otherwise.
	 * @param param      key parameters for signature generation.
	 */
	public void init(boolean forSigning, CipherParameters param) {
		// Any random source is dropped, because the device supplies its own randomness.
		if (param instanceof ParametersWithRandom) {
			ParametersWithRandom rParam = (ParametersWithRandom) param;
			this.key = (SM2KeyParameters) rParam.getParameters();
		} else {
			this.key = (SM2KeyParameters) param;
		}

		// forSign is recorded, but sign and verify do not consult it.
		this.forSign = forSigning;
		try {
			device = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException("Get HSM device instance error", e);
		}
	}

	/**
	 * generate a DER encoded signature for the given message using the key we
	 * were initialised with.
	 *
	 * @param in    the message that will be verified later.
	 * @param inOff unused, the whole array is signed.
	 * @param inLen unused, the whole array is signed.
	 */
	public byte[] sign(byte in[], int inOff, int inLen) {
		if (this.key == null) {
			throw new IllegalStateException("SM2 sign engine not initialised");
		}

		SM2refSignature signature = null;
		byte[] dataInput = in;
		// The key must be SM2PrivateKeyParameters, or the cast throws ClassCastException. Index 0
		// sends d with the call; any other index uses the device-held key with that type.
		SM2PrivateKeyParameters keyParam = (SM2PrivateKeyParameters) key;
		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		String hsmIP = keyParam.getHsmIP();
		if (keyIndex == 0) {
			// d is always written as exactly 32 unsigned bytes, the SM2 256-bit size.
			byte[] d = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getD());
			SM2refPrivateKey privateKey = new SM2refPrivateKey(d);
			try {
				signature = device.sm2Sign(privateKey, dataInput, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "sm2Sign error");
					logger.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("External SM2 private key signature error", e);
			}
		} else {
			try {
				signature = device.sm2Sign(keyIndex, keyType, dataInput, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "sm2Sign error");
					logger.log(Level.INFO, "key Index:\n" + keyIndex);
					logger.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("Internal SM2 private key signature error", e);
			}
		}
		// The device signature is converted to SM2SignStructure and returned DER encoded.
		SM2SignStructure signatureSt = SM2StructureUtil.convert(signature);
		try {
			return signatureSt.getEncoded("DER");
		} catch (IOException e) {
			throw new RuntimeCryptoException("Construct SM2 ciphertext structure error", e);
		}
	}

	/**
	 * Verify a signature.
	 *
	 * @param in       the message that was originally signed.
	 * @param inOff    unused, the whole array is verified.
	 * @param inLen    unused, the whole array is verified.
	 * @param sigBytes the DER encoded signature that the message originally claimed.
	 * @param sigOff   unused, the whole signature array is decoded.
	 * @param sigLen   unused, the whole signature array is decoded.
	 * @return true if, and only if, the signature can be verified, false otherwise.
	 */
	public boolean verify(byte in[], int inOff, int inLen, byte[] sigBytes, int sigOff, int sigLen) {
		if (this.key == null) {
			throw new IllegalStateException("SM2 sign engine not initialised");
		}
		byte[] dataInput = in;
		// Any SM2KeyParameters is accepted here, because only public fields are read.
		SM2KeyParameters keyParam = key;
		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		String hsmIP = keyParam.getHsmIP();
		SM2refSignature signature = null;
		try {
			// sigBytes must be one complete DER signature. Any parse or conversion failure throws
			// RuntimeCryptoException instead of returning false.
			SM2SignStructure signatureSt = SM2SignStructure.getInstance(sigBytes);
			signature = SM2StructureUtil.convert(signatureSt);
		} catch (Exception e) {
			logger.log(Level.INFO, "SM2 signed data:" + Hex.toHexString(sigBytes), e);
			throw new RuntimeCryptoException("SM2 signature structure error", e);
		}
		if (keyIndex == 0) {
			// The public point coordinates are each written as exactly 32 unsigned bytes.
			byte[] x = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getX());
			byte[] y = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getY());
			SM2refPublicKey publicKey = new SM2refPublicKey(x, y);
			try {
				return device.sm2Verify(publicKey, dataInput, signature, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "sm2Verify error", e);
					logger.log(Level.INFO, "publicKey:\n" + publicKey.toString());
					logger.log(Level.INFO, "signature:\n" + signature.toString());
					logger.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("External SM2 public key verification error", e);
			}
		} else {
			// A device failure throws instead of returning false, so false means the device
			// completed the check and rejected it.
			try {
				return device.sm2Verify(keyIndex, keyType, dataInput, signature, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "sm2Verify error", e);
					logger.log(Level.INFO, "keyIndex:\n" + keyIndex);
					logger.log(Level.INFO, "signature:\n" + signature.toString());
					logger.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("Internal SM2 public key verification error", e);
			}
		}
	}

}
