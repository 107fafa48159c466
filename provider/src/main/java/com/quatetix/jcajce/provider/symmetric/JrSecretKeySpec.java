/*
 * Describes the key a JrBlockCipher uses, in one of two forms. The first names a device key by
 * index, with a JR-suffixed algorithm name. The second carries an enciphered key with a key type,
 * a cipher type and a plain algorithm name. Each constructor checks its own arguments and leaves
 * the other form's fields at their defaults. Both give SecretKeySpec 16 bytes, so the base class
 * accepts them; JrBlockCipher reads the type, index, cipher type and key cipher and passes them to
 * the device.
 */
package com.quatetix.jcajce.provider.symmetric;

import java.util.Arrays;
import java.util.Objects;

import javax.crypto.spec.SecretKeySpec;

public class JrSecretKeySpec extends SecretKeySpec {
	private static final long serialVersionUID = 1L;

	public static final String KEY_TYPE_ZMK = "000";
	public static final String KEY_TYPE_ZPK = "001";
	public static final String KEY_TYPE_ZAK = "008";
	public static final String KEY_TYPE_ZEK = "00A";
	private String keyType = "000";
	private int keyIndex = 0;
	public static final int CIPHER_TYPE_1 = 1;
	public static final int CIPHER_TYPE_2 = 2;
	private int cipherType = 0;
	private byte[] keyCipher;

	public JrSecretKeySpec(int keyIndex, String algorithm) {
		super(new byte[16], algorithm);

		if (!"3DESJR".equals(algorithm) &&
				!"SM4JR".equals(algorithm) &&
				!"SM1JR".equals(algorithm) &&
				!"AESJR".equals(algorithm)) {
			throw new IllegalArgumentException("The algorithm should be 3DESJR、SM4JR、SM1JR、AESJR");
		}

		// The bounds are inclusive, so 0 is rejected and only the enciphered form has index 0.
		if (keyIndex < 1 || keyIndex > 2048) {
			throw new IllegalArgumentException("The keyIndex should be 1-2048");
		}
		this.keyIndex = keyIndex;
	}

	public JrSecretKeySpec(String keyType, int cipherType, byte[] keyCipher, String algorithm) {
		super(new byte[16], algorithm);

		if (!KEY_TYPE_ZMK.equals(keyType) &&
				!KEY_TYPE_ZPK.equals(keyType) &&
				!KEY_TYPE_ZAK.equals(keyType) &&
				!KEY_TYPE_ZEK.equals(keyType)) {
			throw new IllegalArgumentException("Invalid keyType");
		}

		if (cipherType != CIPHER_TYPE_1 && cipherType != CIPHER_TYPE_2) {
			throw new IllegalArgumentException("Invalid cipherType");
		}

		// Needs a positive multiple of 8 bytes: 16 passes, while 12 and an empty array fail.
		if (keyCipher == null || keyCipher.length == 0 || keyCipher.length % 8 != 0) {
			throw new IllegalArgumentException("Invalid keyCipher");
		}

		// No JR suffix here; JrBlockCipher accepts these names by adding "JR" before it compares.
		if (!"3DES".equals(algorithm) &&
				!"SM4".equals(algorithm) &&
				!"SM1".equals(algorithm) &&
				!"AES".equals(algorithm)) {
			throw new IllegalArgumentException("The algorithm should be 3DES、SM4、SM1、AES");
		}

		this.keyType = keyType;
		this.cipherType = cipherType;
		this.keyCipher = keyCipher;
	}

	public String getKeyType() {
		return keyType;
	}

	public int getKeyIndex() {
		return keyIndex;
	}

	public int getCipherType() {
		return cipherType;
	}

	public byte[] getKeyCipher() {
		return keyCipher;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Exact class match, so a subclass instance never equals a base instance; super.equals
		// then checks the algorithm and the key bytes.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		JrSecretKeySpec that = (JrSecretKeySpec) o;
		return keyIndex == that.keyIndex &&
				cipherType == that.cipherType &&
				Objects.equals(keyType, that.keyType) &&
				Arrays.equals(keyCipher, that.keyCipher);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, with the key cipher hashed by content to match
		// Arrays.equals.
		int result = Objects.hash(super.hashCode(), keyType, keyIndex, cipherType);
		result = 31 * result + Arrays.hashCode(keyCipher);
		return result;
	}

	@Override
	public String toString() {
		return "JrSecretKeySpec{" +
				"keyType='" + keyType + '\'' +
				", keyIndex=" + keyIndex +
				", cipherType=" + cipherType +
				", keyCipher=" + Arrays.toString(keyCipher) +
				'}';
	}

}
