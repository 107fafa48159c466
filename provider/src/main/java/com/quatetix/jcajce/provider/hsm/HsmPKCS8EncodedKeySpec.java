package com.quatetix.jcajce.provider.hsm;

import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A PKCS#8 key spec that also carries an HSM address, which is stored unchecked and is null when
 * omitted.
 */
public class HsmPKCS8EncodedKeySpec extends PKCS8EncodedKeySpec{
	private String hsmIP;
	public HsmPKCS8EncodedKeySpec(byte[] encodedKey) {
		super(encodedKey);
	}
	public HsmPKCS8EncodedKeySpec(byte[] encodedKey, String hsmIP) {
		this(encodedKey);
		this.hsmIP = hsmIP;
	}
	public String getHsmIP() {
		return hsmIP;
	}
	
}
