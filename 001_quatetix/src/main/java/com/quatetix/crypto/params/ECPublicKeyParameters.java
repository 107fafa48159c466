package com.quatetix.crypto.params;

import com.quatetix.math.ec.ECPoint;

public class ECPublicKeyParameters extends ECKeyParameters {
	ECPoint Q;

	public ECPublicKeyParameters(ECPoint Q, ECDomainParameters params) {
		super(false, params);
		// Q is stored normalized, so getQ returns the normalized point; a null Q throws
		// NullPointerException.
		this.Q = Q.normalize();
	}

	public ECPublicKeyParameters(int bits, int curveType, ECPoint Q, ECDomainParameters params) {
		super(bits, curveType, false, params);
		this.Q = Q.normalize();
	}

	public ECPublicKeyParameters(int keyIndex, int keyType, int bits, int curveType, ECPoint Q,
			ECDomainParameters params) {
		super(keyIndex, keyType, bits, curveType, false, params);
		this.Q = Q.normalize();

	}

	public ECPoint getQ() {
		return Q;
	}
}
