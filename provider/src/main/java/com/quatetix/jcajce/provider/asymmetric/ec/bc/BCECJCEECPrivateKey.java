/*
 * Private-key handle that holds no key material, only the generation spec. Its index, type and pin
 * are read through that spec, and the signature engine uses them to ask the device to sign.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bc;

import com.quatetix.util.Strings;

import java.security.PrivateKey;

public class BCECJCEECPrivateKey implements PrivateKey {
	/**
	 * The constructor always overwrites this default with the name it is given.
	 */
	protected String algorithm = "ECDSA-BC-BIP";
	protected BCECGenParameterSpec spec;
	

	public BCECJCEECPrivateKey(String algorithm, BCECGenParameterSpec spec) {
		this.algorithm = algorithm;
		this.spec = spec;
	}

	

	public String getAlgorithm() {
		return algorithm;
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public byte[] getEncoded() {
		// There are no key bytes to encode, so callers cannot export or serialise this key.
		throw new UnsupportedOperationException("getEncoded unsupported");
	}

	public int getKeyIndex() {
		return spec.getHsmKeyParameter().getKeyIndex();
	}

	public int getKeyType() {
		return spec.getHsmKeyParameter().getKeyType();
	}

	public String getPin() {
		return spec.getPin();
	}

	/**
	 * Two handles are equal when their index and type match. The pin and algorithm name are
	 * ignored, and hashCode uses the same two fields.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof BCECJCEECPrivateKey))
			return false;

		BCECJCEECPrivateKey other = (BCECJCEECPrivateKey) o;
		return other.getKeyIndex() == getKeyIndex() && other.getKeyType() == getKeyType();
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getKeyIndex();
		result = prime * result + getKeyType();
		return result;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = Strings.lineSeparator();
		buf.append(this.algorithm + " Private Key").append(nl);
		buf.append("               keyIndex: ").append(getKeyIndex()).append(nl);
		buf.append("               keyType: ").append(getKeyType()).append(nl);
		return buf.toString();
	}
}
