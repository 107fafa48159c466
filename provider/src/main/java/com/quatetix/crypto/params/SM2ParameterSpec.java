/*
 * Carries SM2 key-agreement settings as an AlgorithmParameterSpec: a direction flag, a key length
 * in bits, ownId and opId byte arrays, the local KeyPair, and a major/minor version pair. It is
 * filled either by the five- or seven-argument constructor, or by the no-argument constructor plus
 * setters. The byte arrays pass through Arrays.clone on every set and get.
 */
package com.quatetix.crypto.params;

import com.quatetix.util.Arrays;

import java.security.KeyPair;
import java.security.spec.AlgorithmParameterSpec;

/**
 * 国密SM2算法参数定义类
 */
public class SM2ParameterSpec implements AlgorithmParameterSpec {

	/**
	 * 标识密钥协商方法的方向(主叫或被叫),若对方是主叫,则该参数为-1
	 **/
	private int flag = -1;
	/** 恢复公钥产生的密钥的长度，单位为 bit **/
	private int keyBits = 128;

	/** 本地签名 **/
	private byte[] ownId;

	/** 对方签名 **/
	private byte[] opId;

	/** 本地密钥对 **/
	private KeyPair ownKeyPair;

	/** 主版本号 **/
	private int majorVersion;

	/** 次版本号 **/
	private int minorVersion;

	/**
	 * Leaves flag at -1, keyBits at 128, both ids and the key pair null, and both versions at 0.
	 * Only flag, ownId and opId have setters, so the rest keep these defaults.
	 */
	public SM2ParameterSpec() {

	}

	/**
	 * 标识密钥协商方法的方向(主叫或被叫)
	 **/
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * @return 本地签名
	 */
	public byte[] getOwnId() {
		return Arrays.clone(ownId);
	}

	/**
	 * @param ownId
	 *            本地签名
	 */
	public void setOwnId(byte[] ownId) {
		this.ownId = Arrays.clone(ownId);
	}

	/**
	 * @param opId
	 *            对方签名
	 */
	public void setOpId(byte[] opId) {
		this.opId = Arrays.clone(opId);
	}

	/**
	 * @return flag 密钥协商方法的方向
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * @return keyBits 恢复公钥产生的密钥的长度，单位为 bit
	 */
	public int getKeyBits() {
		return keyBits;
	}

	/**
	 * @return ownKeyPair 本地密钥对
	 */
	public KeyPair getKeyPair() {
		return ownKeyPair;
	}

	/**
	 * @return 对方签名
	 */
	public byte[] getOpId() {
		return Arrays.clone(opId);
	}

	/**
	 * 五个参数的构造函数
	 */
	public SM2ParameterSpec(int flag, int keyBits, KeyPair ownKeyPair, int majorVersion, int minorVersion) {
		super();
		this.flag = flag;
		this.keyBits = keyBits;
		this.ownKeyPair = ownKeyPair;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	/**
	 * 七个参数的构造函数
	 */
	public SM2ParameterSpec(byte[] ownId, byte[] opId, int flag, int keyBits, KeyPair ownKeyPair, int majorVersion,
			int minorVersion) {
		// Delegates the scalar fields and the key pair to the five-argument constructor, then
		// stores the two ids.
		this(flag, keyBits, ownKeyPair, majorVersion, minorVersion);
		this.ownId = Arrays.clone(ownId);
		this.opId = Arrays.clone(opId);
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}
}
