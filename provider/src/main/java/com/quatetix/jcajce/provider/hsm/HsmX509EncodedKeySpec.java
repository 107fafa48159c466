package com.quatetix.jcajce.provider.hsm;

import java.security.spec.X509EncodedKeySpec;

/**
 * An X.509 key spec that also carries an HSM address, which is stored unchecked and is null when
 * omitted.
 */
public class HsmX509EncodedKeySpec extends X509EncodedKeySpec{
	private String hsmIP;
	public HsmX509EncodedKeySpec(byte[] encodedKey) {
		super(encodedKey);
	}
	public HsmX509EncodedKeySpec(byte[] encodedKey, String hsmIP) {
		this(encodedKey);
		this.hsmIP = hsmIP; 
	}
	public String getHsmIP() {
		return hsmIP;
	}
}
