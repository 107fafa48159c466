/*
 * Validates a key index and type, and holds the key in both forms KeyIndexUtil converts between: a
 * single combined index (sIndex) and a separate keyIndex/keyType pair. Type 0 treats the given
 * index as the combined one and parses it into the pair. Types 1 and 2 treat it as the plain index
 * and build the combined value from it.
 */
package com.quatetix.jcajce.provider.hsm;

import com.quatetix.crypto.CryptoException;
import com.quatetix.util.KeyIndexUtil;

import java.math.BigInteger;

/**
 * HSM密钥参数
 *
 */
public class HsmKeyParameter {

	public static final BigInteger MIN_INDEX = BigInteger.ONE;
	public static final BigInteger MAX_INDEX = BigInteger.valueOf(Integer.MAX_VALUE);

	public static final int KEY_TYPE_COMMON = 0;
	public static final int KEY_TYPE_SIGN = 1;
	public static final int KEY_TYPE_ENC = 2;

	/**
	 * 校验密钥索引是否落在合法区间内
	 * 
	 * @param keyIndex
	 *            密钥索引
	 * @return true 校验有效, false 校验无效
	 */
	public static boolean validKeyIndex(BigInteger keyIndex) {
		// The range is inclusive at both ends: 1 and 2147483647 pass, while 0 and 2147483648 fail.
		if (keyIndex.compareTo(MIN_INDEX) < 0 || keyIndex.compareTo(MAX_INDEX) > 0) {
			return false;
		}

		return true;
	}

	private int sIndex = 0;
	private int keyIndex = 0;
	private int keyType = 0;

	/**
	 * HSM密钥内部索引
	 * 
	 * @param index 密钥索引
	 * @param type 密钥类型 0 : 公共密钥 1 : 签名密钥 2 : 加密密钥
	 */
	public HsmKeyParameter(int index, int type) {
		if (index <= 0) {
			throw new IllegalArgumentException("The index should be bigger than 0");
		}

		// Any type outside 0, 1 and 2 is rejected before any conversion is attempted.
		if ((type != KEY_TYPE_SIGN) && (type != KEY_TYPE_ENC) && (type != KEY_TYPE_COMMON)) {
			throw new IllegalArgumentException("The type should be " + KEY_TYPE_COMMON + " or " + KEY_TYPE_SIGN
					+ " or " + KEY_TYPE_ENC);
		}

		// For type 0 the stored keyType is whatever parse2KeyIndex reports, not the 0 that was
		// passed in.
		if (type == KEY_TYPE_COMMON) {
			sIndex = index;
			KeyIndexUtil.KeyIndexStruct entity = null;
			try {
				entity = KeyIndexUtil.parse2KeyIndex(index);
			} catch (Exception e) {
				// Any exception from the parse becomes an unchecked IllegalArgumentException, with
				// the original kept as its cause.
				throw new IllegalArgumentException("Trans key index error", e);
			}
			keyIndex = entity.keyIndex;
			keyType = entity.keyType;
		} else {
			KeyIndexUtil.KeyIndexStruct entity = new KeyIndexUtil.KeyIndexStruct();
			entity.keyIndex = index;
			entity.keyType = type;
			try {
				sIndex = KeyIndexUtil.parse2ExIndex(entity);
			} catch (CryptoException e) {
				throw new IllegalArgumentException("Trans key index error", e);
			}
			keyIndex = index;
			keyType = type;
		}
	}

	public int getsIndex() {
		return sIndex;
	}

	/**
	 * 返回密钥索引
	 * 
	 * @return 密钥索引
	 */
	public int getKeyIndex() {
		return keyIndex;
	}

	/**
	 * 返回密钥类型
	 * 
	 * @return 密钥类型
	 */
	public int getKeyType() {
		return keyType;
	}

}
