/*
 * Declares key agreement: init with own key parameters, then calculateAgreement on a peer public
 * key yields a BigInteger.
 */
package com.quatetix.crypto;

import java.math.BigInteger;

public abstract interface BasicAgreement{

	//密钥协商的初始化
	public abstract void init(CipherParameters param);
	
	//获取大整数位数
	public abstract int getFieldSize();
	
	//计算密钥协商
	public abstract BigInteger calculateAgreement(CipherParameters pubKey);
}
