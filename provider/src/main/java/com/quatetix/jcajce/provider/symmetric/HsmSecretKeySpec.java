/*
 * Extends SecretKeySpec so that a key can also name a key held on a device. A key carries either a
 * key index of 0 or more with an optional hsmIP, or a label. Index 0 marks a plain key whose own
 * bytes matter. equals, hashCode and toString pick their fields from which of these forms a key
 * has.
 */
package com.quatetix.jcajce.provider.symmetric;

import java.util.Objects;

import javax.crypto.spec.SecretKeySpec;

public class HsmSecretKeySpec extends SecretKeySpec
{
	private static final long serialVersionUID = 1L;
	private int keyIndex;
	private String hsmIP;
	private String keyLabel;

	public HsmSecretKeySpec(int keyIndex, byte[] key, String algorithm)
	{
		super(key, algorithm);
		// The check runs after super, so SecretKeySpec's own argument checks come first; 0 is
		// accepted and makes a plain key.
		if (keyIndex < 0) {
			throw new IllegalArgumentException("The key index should be not less than 0, but is " + keyIndex);
		}
		this.keyIndex = keyIndex;
	}

	public HsmSecretKeySpec(int keyIndex, byte[] key, String algorithm, String hsmIP)
	{
		this(keyIndex, key, algorithm);
		this.hsmIP = hsmIP;
	}

	/**
	 * keyIndex stays 0 and hsmIP stays null, so a null label makes this key act as a plain key.
	 */
	public HsmSecretKeySpec(String keyLabel, byte[] key, String algorithm) {
		super(key, algorithm);
		this.keyLabel = keyLabel;
	}

	public int getKeyIndex() {
		return this.keyIndex;
	}

	public String getKeyLabel() {
		return this.keyLabel;
	}

	public String getHsmIP()
	{
		return this.hsmIP;
	}

	/**
	 * A key with a label compares by label only. Otherwise keys compare by index and hsmIP, and a
	 * plain key (index 0) also by its bytes and algorithm. hashCode covers the same fields.
	 */
	public boolean equals(Object o)
	{
		if (o == this) {
			return true;
		}
		if (!(o instanceof HsmSecretKeySpec)) {
			return false;
		}
		HsmSecretKeySpec spec = (HsmSecretKeySpec)o;
		if (this.keyLabel != null || spec.keyLabel != null) {
			return this.keyLabel != null && this.keyLabel.equals(spec.keyLabel);
		}
		// hsmIP is compared null-safely: two null addresses match, and a null never matches a set
		// one.
		return (spec.keyIndex == this.keyIndex)
				&& (spec.hsmIP == null ? this.hsmIP == null : spec.hsmIP.equals(this.hsmIP))
				&& (this.keyIndex != 0 || super.equals(o));
	}

	public int hashCode()
	{
		if (this.keyLabel != null) {
			return this.keyLabel.hashCode();
		}
		// Equal keys with a nonzero index share index and hsmIP, so Objects.hash over those two
		// fields matches equals.
		return this.keyIndex != 0 ? Objects.hash(this.keyIndex, this.hsmIP) : super.hashCode();
	}

	public String toString()
	{
		// A nonzero index wins over a label, and the label constructor leaves the index at 0, so a
		// labelled key prints its label.
		if (this.keyIndex != 0) {
			return "Internal Key[ keyIndex = " + this.keyIndex + ", hsmIP = " + this.hsmIP + " ]";
		}
		if (this.keyLabel != null) {
			return "Internal Key[ " + this.keyLabel + " ]";
		}
		return "Plain Key[ algorithm = " + getAlgorithm() + ", hsmIP = " + this.hsmIP + " ]";
	}
}
