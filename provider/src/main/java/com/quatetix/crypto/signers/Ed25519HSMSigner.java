/*
 * Implements the streaming Signer interface for Ed25519 by collecting message bytes in memory and
 * handing the whole message to a hardware crypto device when a signature is made or checked. init
 * records the direction, keeps only the matching key, clears the buffer and fetches the device.
 * The update calls append bytes. generateSignature or verifySignature reads the buffer, calls the
 * device with key material (index 0) or with a stored index and type, and clears the buffer once
 * the operation completes. Signatures are 64 bytes, R followed by S.
 */
package com.quatetix.crypto.signers;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.Signer;
import com.quatetix.crypto.params.Ed25519PrivateKeyParameters;
import com.quatetix.crypto.params.Ed25519PublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.PrintUtil;
import com.quatetix.util.Arrays;
import com.quatetix.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Ed25519HSMSigner implements Signer {

	private Logger logger = CryptoLogger.logger;

	/**
	 * Byte buffer whose reset overwrites the used part of the backing array with zeros before
	 * setting count back to zero, so a finished message does not stay in memory.
	 */
	private static class Buffer extends ByteArrayOutputStream {
		/**
		 * Clear the buffer.
		 */
		public synchronized void reset() {
			Arrays.fill(buf, 0, count, (byte) 0); // clear
			count = 0;
		}
	}

	/**
	 * Holds the whole message between init and the next signature or verification; only available
	 * memory limits its size.
	 */
	private final Buffer buffer = new Buffer();

	/**
	 * Checked together with the key fields, so each operation fails unless init was called for
	 * that direction.
	 */
	private boolean forSigning;
	private Ed25519PrivateKeyParameters privateKey;
	private Ed25519PublicKeyParameters publicKey;

	private ISDSCrypto device = null;

	@Override
	public void init(boolean forSigning, CipherParameters parameters) {
		this.forSigning = forSigning;

		if (forSigning) {
			this.privateKey = (Ed25519PrivateKeyParameters) parameters;
			this.publicKey = null;
		} else {
			this.privateKey = null;
			this.publicKey = (Ed25519PublicKeyParameters) parameters;
		}

		// Clearing here drops anything buffered under an earlier key, and it happens before the
		// device lookup, so even a failed lookup leaves the buffer empty.
		reset();
		try {
			device = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException("Get HSM device instance error", e);
		}
	}

	/**
	 * Bytes are only buffered; nothing reaches the device until generateSignature or
	 * verifySignature.
	 */
	@Override
	public void update(byte b) {
		buffer.write(b);
	}

	@Override
	public void update(byte[] buf, int off, int len) {
		buffer.write(buf, off, len);
	}

	@Override
	public byte[] generateSignature() {
		if (!forSigning || null == privateKey) {
			throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
		}

		byte[] signature = new byte[64];

		EdDSArefSignature edDSArefSignature = null;
		byte[] dataInput = buffer.toByteArray();
		Ed25519PrivateKeyParameters keyParam = privateKey;
		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		String hsmIP = keyParam.getHsmIP();
		if (keyIndex == 0) {
			// With index 0 the private key's encoding is sent inside an EdDSArefPrivateKey built
			// for 256 bits.
			byte[] d = keyParam.getEncoded();
			EdDSArefPrivateKey edDSArefPrivateKey = new EdDSArefPrivateKey(256, 1, d);
			try {
				edDSArefSignature = device.eddsaSign(edDSArefPrivateKey, dataInput, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "eddsaSign error");
					logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("External eddsa private key signature error", e);
			}
		} else {
			try {
				edDSArefSignature = device.eddsaSign(keyIndex, keyType, dataInput, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "eddsaSign error");
					logger.log(Level.INFO, "keyIndex:\n" + keyIndex);
					logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("Internal eddsa private key signature error", e);
			}
		}

		// Exactly 32 bytes each of R and S are copied, so the device result must supply at least
		// that many for each; a shorter array makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(edDSArefSignature.getR(), 0, signature, 0, 32);
		System.arraycopy(edDSArefSignature.getS(), 0, signature, 32, 32);

		// Runs only after signing succeeds; if the device call throws, the buffered message stays,
		// and a repeated call signs the same bytes.
		reset();
		return signature;
	}

	@Override
	public boolean verifySignature(byte[] signature) {
		if (forSigning || null == publicKey) {
			throw new IllegalStateException("Ed25519Signer not initialised for verification");
		}

		boolean flag = false;

		byte[] dataInput = buffer.toByteArray();
		Ed25519PublicKeyParameters keyParam = publicKey;
		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		String hsmIP = keyParam.getHsmIP();
		// A signature that does not decode is logged and verifies as false, without reaching the
		// device.
		EdDSArefSignature edDSArefSignature = new EdDSArefSignature();
		try {
			edDSArefSignature.decode(signature);
		} catch (CryptoException e) {
			logger.log(Level.INFO, "eddsaSign error,edDSArefSignature.decode()");
			reset();
			return false;
		}
		if (keyIndex == 0) {
			// The public key is sent as its encoding in a 256-bit EdDSArefPublicKey, matching the
			// private-key path.
			byte[] A = publicKey.getEncoded();
			EdDSArefPublicKey edDSArefPublicKey = new EdDSArefPublicKey(256, 1, A);
			try {
				flag = device.eddsaVerify(edDSArefPublicKey, dataInput, edDSArefSignature, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "eddsaVerify error", e);
					logger.log(Level.INFO, "publicKey:\n" + edDSArefPublicKey.toString());
					logger.log(Level.INFO, "signature:\n" + Hex.toHexString(signature));
					logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("External Eddsa public key verification error", e);
			}
		} else {
			try {
				flag = device.eddsaVerify(keyIndex, keyType, dataInput, edDSArefSignature, hsmIP);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "eddsaVerify error", e);
					logger.log(Level.INFO, "keyIndex:\n" + keyIndex);
					logger.log(Level.INFO, "signature:\n" + Hex.toHexString(signature));
					logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
				}
				throw new RuntimeCryptoException("Internal Eddsa public key verification error", e);
			}
		}
		// As after a signature, the buffer is cleared once the check completes, so the next message
		// starts empty.
		reset();
		return flag;
	}

	/**
	 * Also called by init and after each completed operation; it zeroes the buffered bytes rather
	 * than only discarding them.
	 */
	@Override
	public void reset() {
		buffer.reset();
	}

}
