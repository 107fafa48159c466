/*
 * Converts SM2 key parameters into the reference key structs, writing each integer as a 32-byte
 * unsigned array.
 */
package com.quatetix.jcajce.provider.asymmetric.util;

import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.util.BigIntegers;

public class SM2KeyUtil {	
	public static SM2refPrivateKey convert(SM2PrivateKeyParameters keyParam) {
		// The private value d gets the same 32-byte width used for x and y below.
		byte[] d = BigIntegers.asUnsignedByteArray(32,keyParam.getD());
		SM2refPrivateKey privateKey = new SM2refPrivateKey(d);
		return privateKey;
	}

	public static SM2refPublicKey convert(SM2KeyParameters keyParam) {
		// The public key goes in as its x and y values, each converted separately at 32 bytes.
		byte[] x = BigIntegers.asUnsignedByteArray(32,keyParam.getX());
		byte[] y = BigIntegers.asUnsignedByteArray(32,keyParam.getY());
		SM2refPublicKey publicKey = new SM2refPublicKey(x, y);
		return publicKey;
	}
}
