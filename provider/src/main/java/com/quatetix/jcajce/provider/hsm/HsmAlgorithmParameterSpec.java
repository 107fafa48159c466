/*
 * Carries parameters for HSM key operations in one of two forms. One form holds a positive
 * symmetric key size. The other holds a key location (index and type), checked and converted by
 * HsmKeyParameter. Either form can also take an HSM address that IpUtil.ipCheck must accept.
 */
package com.quatetix.jcajce.provider.hsm;

import com.quatetix.devicev4.util.IpUtil;

import java.security.spec.AlgorithmParameterSpec;

/**
 * HSM参数配置类
 *
 */
public class HsmAlgorithmParameterSpec implements AlgorithmParameterSpec {
	// 密钥长度
	private int keySize = 0;

	private String hsmIP;

	// 密钥在HSM内部的密钥参数
	private HsmKeyParameter hsmKeyParameter = null;

	/**
	 * 对称密钥的长度
	 * 
	 * @param keySize
	 *            密钥长度
	 */
	public HsmAlgorithmParameterSpec(int keySize) {
		if (keySize <= 0) {
			throw new IllegalArgumentException("The keySize should be bigger than 0");
		}

		this.keySize = keySize;
	}

	public HsmAlgorithmParameterSpec(int keySize,String hsmIP) {
		this(keySize);
		// A null address is allowed and simply leaves hsmIP null; only a non-null address that
		// fails ipCheck is rejected.
		if (hsmIP != null && !IpUtil.ipCheck(hsmIP)) {
            throw new IllegalArgumentException("Invalid hsmIP : " + hsmIP);
        }
		this.hsmIP = hsmIP;
	}

	/**
	 * 密钥在HSM中的参数
	 * 
	 * @param index
	 *            密钥索引
	 * @param type
	 *            密钥类型
	 */
	public HsmAlgorithmParameterSpec(int index, int type) {
		// In this form keySize stays 0, while in the key-size form getHsmKeyParameter returns
		// null.
		hsmKeyParameter = new HsmKeyParameter(index, type);
	}

	
	public HsmAlgorithmParameterSpec(int index,int type,String hsmIP) {
		this(index , type);
		if (hsmIP != null && !IpUtil.ipCheck(hsmIP)) {
            throw new IllegalArgumentException("Invalid hsmIP : " + hsmIP);
        }
		this.hsmIP = hsmIP;
	}
	
	
	
	public int getKeySize() {
		return keySize;
	}

	public HsmKeyParameter getHsmKeyParameter() {
		return hsmKeyParameter;
	}
	
	public String getHsmIP() {
		return hsmIP;
	}

}
