package com.quatetix.crypto.params;

import com.quatetix.crypto.KeyGenerationParameters;

import java.security.SecureRandom;

public class ECKeyGenerationParameters extends KeyGenerationParameters {
	private ECDomainParameters domainParams;
	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String curveType;

	public String getCurveType() {
		return curveType;
	}

	public ECKeyGenerationParameters(ECDomainParameters domainParams, SecureRandom random) {
		// Strength is the bit length of the group order n, so domainParams must not be null.
		super(random, domainParams.getN().bitLength());
		this.domainParams = domainParams;
	}

	public ECKeyGenerationParameters(String curveType, ECDomainParameters domainParams, SecureRandom random) {
		super(random, domainParams.getN().bitLength());
		this.domainParams = domainParams;
		this.curveType = curveType;
	}

	public ECDomainParameters getDomainParameters() {
		return domainParams;
	}
}
