/*
 * Deprecated HSM key-generation spec kept for compatibility; it passes a curve name, or a key
 * index and type, straight to the parent.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

/**
 * 产生密钥时应使用ECHsmAlgorithmParameterSpec；产生密钥按照老的参数Curve方式仅保持兼容用
 * 使用instanceof进行检查.
 */
@Deprecated
public class SwECGenParameterSpec extends ECHsmAlgorithmParameterSpec {

	public SwECGenParameterSpec(String stdName) {
		super(stdName);
	}

	public SwECGenParameterSpec(int index, int type) {
		super(index, type);
	}

}
