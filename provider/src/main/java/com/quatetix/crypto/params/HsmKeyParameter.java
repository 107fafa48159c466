/*
 * Pairs symmetric key bytes with an integer key index. Index 0 means the key bytes themselves are
 * meaningful; any other index marks a reference to an internally held key.
 */
package com.quatetix.crypto.params;

import com.quatetix.util.encoders.Hex;

import java.io.UnsupportedEncodingException;

public class HsmKeyParameter extends KeyParameter {
	private int keyIndex;

	public int getKeyIndex() {
		return keyIndex;
	}

	/**
	 * 构造对称密钥信息
	 * 
	 * @param keyIndex
	 *            密钥索引号
	 * @param key
	 *            密钥数据
	 */
	public HsmKeyParameter(int keyIndex, byte[] key) {
		super(key);
		this.keyIndex = keyIndex;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when the superclass check passes and both key indexes match.
		return super.equals(obj) && (this.keyIndex == ((HsmKeyParameter) obj).keyIndex);
	}

	@Override
	public String toString() {
		String str = null;
		try {
			str = new String(Hex.encode(getKey()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Index 0 prints the key as hex; any other index prints only the index, e.g. 5 gives
		// "Internal Key[ 5 ]".
		if (this.keyIndex == 0)
			return str;
		else
			return "Internal Key[ " + this.keyIndex + " ]";
	}

	@Override
	public int hashCode() {
		assert false : "hashCode not designed";
		return 42; // any arbitrary constant will do
	}

}
