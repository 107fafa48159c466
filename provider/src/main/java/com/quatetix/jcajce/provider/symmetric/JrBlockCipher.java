/*
 * Wraps the SAF device API as a JCA CipherSpi that runs in one shot. update only collects input,
 * and doFinal sends everything collected in a single SAF_Encrypt or SAF_Decrypt call. engineInit
 * takes a JrSecretKeySpec, which names a device key index or carries an enciphered key, plus an
 * optional JrAlgorithmParameterSpec with an IV and a factor. CBC encryption with no IV gets a
 * random one at init. Mode and padding become the numeric codes passed to the device. Each nested
 * subclass fixes a cipher name, an algorithm id and a block size, and Mappings registers them.
 */
package com.quatetix.jcajce.provider.symmetric;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.hsm.saf.SAFAPI;
import com.quatetix.hsm.saf.SAFCrypto;
import com.quatetix.hsm.saf.SAFException;
import com.quatetix.hsm.saf.SAFResult;
import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import com.quatetix.util.Strings;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class JrBlockCipher extends CipherSpi {
	private String mode = "ECB";
	private String padding = "PKCS5Padding";
	private JrSecretKeySpec jrSecretKeySpec = null;
	private JrAlgorithmParameterSpec jrAlgorithmParameterSpec = null;
	/**
	 * Holds all input since the last init or successful doFinal; both clear it.
	 */
	private ByteArrayOutputStream buf = new ByteArrayOutputStream();

	private String algName;
	private int algId;
	private int operMode;
	private int blockSize;
	/**
	 * Starts equal to blockSize and changes only through setIvBlockSize; it sets the required IV
	 * length and the length of IVs made at init.
	 */
	private int ivBlockSize;

	public JrBlockCipher(String algName, int algId, int blockSize) {
		this.algName = algName;
		this.algId = algId;
		this.blockSize = blockSize;
		this.ivBlockSize = blockSize;
	}

	public static class DESede extends JrBlockCipher {
		public DESede() {
			super("3DESJR", 1, 8);
		}
	}

	public static class SM4 extends JrBlockCipher {
		public SM4() {
			super("SM4JR", 2, 16);
		}
	}

	public static class SM1 extends JrBlockCipher {
		public SM1() {
			super("SM1JR", 3, 16);
		}
	}

	public static class AES extends JrBlockCipher {
		public AES() {
			super("AESJR", 4, 16);
		}
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
		// The size is worked out before the new input is buffered, so it counts both buffered and
		// new bytes; the result is trimmed to the length the device returned.
		byte[] buf = new byte[engineGetOutputSize(inputLen)];
		try {
			int len = engineDoFinal(input, inputOffset, inputLen, buf, 0);
			byte[] out = new byte[len];
			System.arraycopy(buf, 0, out, 0, len);
			return out;
		} catch (ShortBufferException e) {
			return null;
		}
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		if (input != null) {
			// New input joins the buffer first, so the device sees the whole message in one call.
			buf.write(input, inputOffset, inputLen);
		}
		// With no buffered and no final input, 0 is returned and the device is never called, unless
		// a padded encryption must still give its one block of padding.
		if (buf.size() == 0 && (operMode != Cipher.ENCRYPT_MODE || padding.equals("NoPadding"))) {
			return 0;
		}
		// The limit applies to everything buffered since init or the last doFinal, not just the final chunk.
		if (buf.size() > 8000) {
			throw new IllegalBlockSizeException("The length of data should not be more than 8000");
		}
		SAFCrypto instance = SAFCrypto.getInstance();
		// Only the two modes engineSetMode accepts can occur: ECB gives 1 and CBC gives 2.
		int uiMode = 1;
		if (mode.equalsIgnoreCase("CBC")) {
			uiMode = 2;
		}
		// An index key has keyType "000", cipherType 0 and a null keyCipher; an enciphered key has
		// keyIndex 0. Both forms go through the same call.
		String keyType = jrSecretKeySpec.getKeyType();
		int keyIndex = jrSecretKeySpec.getKeyIndex();
		int cipherType = jrSecretKeySpec.getCipherType();
		byte[] keyCipher = jrSecretKeySpec.getKeyCipher();
		// PKCS5Padding and PKCS7Padding both map to 3; only NoPadding gives 0.
		int padType = 3;
		if (padding.equalsIgnoreCase("NoPadding")) {
			padType = 0;
		}

		// Without an IV in the params (ECB, or CBC decryption), a new ivBlockSize-byte array is
		// passed; Java zero-fills it. CBC encryption always has one, from the params or from init.
		// factor stays null unless the params supply one.
		byte[] iv = new byte[getIvBlockSize()];
		byte[] factor = null;
		if (jrAlgorithmParameterSpec != null) {
			if (jrAlgorithmParameterSpec.getIv() != null) {
				iv = jrAlgorithmParameterSpec.getIv();
			}
			factor = jrAlgorithmParameterSpec.getFactor();
		}

		SAFResult result = null;

		// After init, only DECRYPT_MODE can reach the else branch. A nonzero result code is raised
		// as RuntimeCryptoException.
		if (operMode == Cipher.ENCRYPT_MODE) {
			try {
				result = ((SAFAPI) instance).SAF_Encrypt(algId, uiMode, keyType, keyIndex, cipherType, keyCipher, factor, padType, iv, buf.toByteArray());
			} catch (SAFException e) {
				throw new RuntimeCryptoException("SAF_Encrypt return error", e);
			}
			if (result.getResultCode() != 0) {
				throw new RuntimeCryptoException("SAF_Encrypt return errorCode : " + result.getResultCode());
			}
		} else {
			try {
				result = ((SAFAPI) instance).SAF_Decrypt(algId, uiMode, keyType, keyIndex, cipherType, keyCipher, factor, padType, iv, buf.toByteArray());
			} catch (SAFException e) {
				throw new RuntimeCryptoException("SAF_Decrypt return error", e);
			}
			if (result.getResultCode() != 0) {
				throw new RuntimeCryptoException("SAF_Decrypt return errorCode : " + result.getResultCode());
			}
		}
		// Each error path throws before this line, so after a failure the buffered data stays and
		// the next doFinal resends it.
		buf.reset();
		byte[] out = result.getData();
		// The caller's array needs room for the full result from outputOffset on; System.arraycopy
		// throws otherwise.
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	protected int engineGetBlockSize() {
		return blockSize;
	}

	protected byte[] engineGetIV() {
		// Null until params give an IV or a CBC encryption init makes one.
		return jrAlgorithmParameterSpec == null ? null : jrAlgorithmParameterSpec.getIv();
	}

	protected int engineGetOutputSize(int inputLen) {
		if (operMode == Cipher.ENCRYPT_MODE) {
			if (padding.equalsIgnoreCase("NoPadding")) {
				return inputLen + buf.size();
			}
			// Padding always adds at least one byte, so a whole block is added when the length is
			// exact. Example with blockSize 16: 20 bytes give (20/16+1)*16 = 32, and 32 bytes give
			// 48.
			return (((inputLen + buf.size()) / blockSize) + 1) * blockSize;
		}
		if (operMode == Cipher.DECRYPT_MODE) {
			// Decrypted data is never longer than the ciphertext, so the input length is an upper
			// bound.
			return buf.size() + inputLen;
		}

		// Reached only before the first successful init, when operMode is still 0; one extra block
		// is allowed.
		return buf.size() + inputLen + blockSize;
	}

	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	protected int engineGetKeySize(Key key) {
		// Every JrSecretKeySpec holds 16 encoded bytes, so this gives 128 for each of them.
		return key.getEncoded().length * 8;
	}

	protected void engineInit(int operMode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(operMode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
	}

	protected void resetKey() {
		jrSecretKeySpec = null;
		jrAlgorithmParameterSpec = null;
	}

	protected void engineInit(int operMode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The old key and params are dropped first, so an init that fails leaves neither from an
		// earlier init.
		resetKey();
		if (key != null && key instanceof JrSecretKeySpec) {
			jrSecretKeySpec = (JrSecretKeySpec) key;
		} else {
			throw new InvalidKeyException("Key should be JrSecretKeySpec.");
		}
		// Compared case-insensitively against the Cipher's own name, e.g. "SM4JR".
		// An enciphered key names its algorithm without the JR suffix, e.g. "SM4".
		if (!algName.equalsIgnoreCase(jrSecretKeySpec.getAlgorithm())
				&& !algName.equalsIgnoreCase(jrSecretKeySpec.getAlgorithm() + "JR")) {
			throw new InvalidKeyException("Key's algorithm is not equals with Cipher's algorithm");
		}
		if (params != null && !(params instanceof JrAlgorithmParameterSpec)) {
			throw new InvalidAlgorithmParameterException("Param should be JrAlgorithmParameterSpec.");
		}
		if (params != null) {
			jrAlgorithmParameterSpec = (JrAlgorithmParameterSpec) params;
			byte[] iv = jrAlgorithmParameterSpec.getIv();
			// A null IV is allowed here; a set one must be exactly ivBlockSize long, e.g. 8 for
			// DESede or 16 for SM4.
			if (iv != null && iv.length != getIvBlockSize()) {
				throw new InvalidAlgorithmParameterException("The iv's length in params should be " + getIvBlockSize());
			}
		}
		buf.reset();
		// Only encrypt and decrypt are taken; any other mode throws the unchecked
		// InvalidParameterException, after the key and params are already stored.
		switch (operMode) {
			case Cipher.ENCRYPT_MODE:
			case Cipher.DECRYPT_MODE:
				this.operMode = operMode;
				break;
			default:
				throw new InvalidParameterException("unknown operMode " + operMode + " passed");
		}
		// CBC encryption without an IV takes a random one, which engineGetIV reports.
		if (operMode == Cipher.ENCRYPT_MODE && mode.equals("CBC") && engineGetIV() == null) {
			byte[] iv = new byte[getIvBlockSize()];
			(random != null ? random : new SecureRandom()).nextBytes(iv);
			// A factor from the caller's params is kept next to the new IV.
			jrAlgorithmParameterSpec = new JrAlgorithmParameterSpec(iv, params == null ? null : jrAlgorithmParameterSpec.getFactor());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		throw new RuntimeCryptoException("unsupported operation");
	}

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// Stored in canonical case because engineInit matches "CBC" with case-sensitive equals.
		String modeName = Strings.toUpperCase(mode);
		if (modeName.equalsIgnoreCase("ECB")) {
			this.mode = "ECB";
		} else {
			if (modeName.equalsIgnoreCase("CBC")) {
				this.mode = "CBC";
			} else {
				throw new NoSuchAlgorithmException("can't support mode " + mode);
			}
		}
	}

	/**
	 * PKCS7Padding is stored by its own name, but doFinal and engineGetOutputSize treat it exactly
	 * like PKCS5Padding.
	 */
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		String paddingName = Strings.toUpperCase(padding);
		if (paddingName.equalsIgnoreCase("NOPADDING")) {
			this.padding = "NoPadding";
		} else {
			if (paddingName.equalsIgnoreCase("PKCS5PADDING")) {
				this.padding = "PKCS5Padding";
			} else {
				if (paddingName.equalsIgnoreCase("PKCS7PADDING")) {
					this.padding = "PKCS7Padding";
				} else {
					throw new NoSuchPaddingException("Padding " + padding + " unknown.");
				}
			}
		}
	}

	protected void engineUpdateAAD(byte[] input, int offset, int length) {
		throw new RuntimeCryptoException("unsupported operation");
	}

	protected void engineUpdateAAD(ByteBuffer bytebuffer) {
		throw new RuntimeCryptoException("unsupported operation");
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		// No output until doFinal; the buffer grows freely here and doFinal enforces the 8000-byte
		// limit.
		buf.write(input, inputOffset, inputLen);
		return null;
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
		int bLen = 0;
		// The call above always returns null, so nothing is copied and 0 is returned.
		byte[] b = this.engineUpdate(input, inputOffset, inputLen);
		if (b != null) {
			bLen = b.length;
			System.arraycopy(b, 0, output, outputOffset, bLen);
		}

		return bLen;
	}

	public static class Mappings extends SymmetricAlgorithmProvider {
		private static final String PREFIX = JrBlockCipher.class.getName();

		public void configure(ConfigurableProvider provider) {
			provider.addAlgorithm("Cipher.AESJR", PREFIX + "$AES");
			provider.addAlgorithm("Cipher.SM1JR", PREFIX + "$SM1");
			provider.addAlgorithm("Cipher.SM4JR", PREFIX + "$SM4");
			provider.addAlgorithm("Cipher.3DESJR", PREFIX + "$DESede");
		}
	}

	public int getIvBlockSize() {
		return ivBlockSize;
	}

	/**
	 * Must be called before engineInit to take effect on IV checks and generated IVs.
	 */
	public void setIvBlockSize(int ivBlockSize) {
		this.ivBlockSize = ivBlockSize;
	}
}
