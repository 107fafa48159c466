/*
 * EC private key that also records the HSM key index, key type, bit size, curve type and HSM
 * address. When the key comes from the generator, these values are copied from the generator's
 * parameters. When it is decoded from PKCS#8, PrivateKeyInfo or a key spec, the bit size and curve
 * type come from the superclass, and readKeyIndex recovers the index and type from the private
 * scalar. toString uses a key index of 0 to tell an external key from an internal one.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.jcajce.provider.config.ProviderConfiguration;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.jcajce.provider.hsm.HsmPKCS8EncodedKeySpec;
import com.quatetix.jce.interfaces.ECPrivateKey;
import com.quatetix.jce.spec.ECPrivateKeySpec;
import com.quatetix.util.KeyIndexUtil;
import com.quatetix.util.Strings;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class SwJCEECPrivateKey extends JCEECPrivateKey implements ECPrivateKey {

	private static final long serialVersionUID = 681271813593996276L;

	private int keyIndex;
	private int keyType;
	private int bits;
	private int curveType;
	private String hsmIP;

	public SwJCEECPrivateKey(String algorithm, ECPrivateKeyParameters params, JCEECPublicKey pubKey, ECParameterSpec p, ProviderConfiguration configuration) {
		super(algorithm, params, pubKey, p, configuration);
		// All five values come from the generator's parameters, so keys made by
		// ECHsmKeyPairGenerator keep their HSM index, type and address.
		keyIndex = params.getKeyIndex();
		keyType = params.getKeyType();
		bits = params.getBits();
		curveType = params.getCurveType();
		hsmIP = params.getHsmIP();
	}

	public SwJCEECPrivateKey(String algorithm, PrivateKeyInfo info, ProviderConfiguration configuration) throws IOException {
		super(algorithm, info, configuration);
		// Decoded keys take bits and curve type from the superclass, and only readKeyIndex can set index
		// and type. The HSM address stays null here.
		this.bits = super.getBits();
		this.curveType = super.getCurveType();
		readKeyIndex();
	}

	public SwJCEECPrivateKey(String algorithm, PKCS8EncodedKeySpec spec, ProviderConfiguration configuration) {
		super(algorithm, spec, configuration);
		this.bits = super.getBits();
		this.curveType = super.getCurveType();
		readKeyIndex();
		// Only the HSM variant of the PKCS#8 spec carries an address; for a plain spec hsmIP stays
		// null.
		if(spec instanceof  HsmPKCS8EncodedKeySpec){
			this.hsmIP = ((HsmPKCS8EncodedKeySpec)spec).getHsmIP();
		}
	}

	public SwJCEECPrivateKey(String algorithm, ECPrivateKeySpec spec, ProviderConfiguration configuration) {
		super(algorithm, spec, configuration);
		this.bits = super.getBits();
		this.curveType = super.getCurveType();
		// The spec paths leave index and type at 0 unless the scalar passes validKeyIndex, so
		// ordinary software keys count as external.
		readKeyIndex();
	}
	
	public SwJCEECPrivateKey(String algorithm,java.security.spec.ECPrivateKeySpec spec, ProviderConfiguration configuration) {
		super(algorithm, spec, configuration);
		this.bits = super.getBits();
		this.curveType = super.getCurveType();
		readKeyIndex();
	}
	
	public int getKeyIndex() {
		return keyIndex;
	}

	public int getKeyType() {
		return keyType;
	}

	public int getBits() {
		return bits;
	}

	public int getCurveType() {
		return curveType;
	}

	public String getHsmIP() {
		return hsmIP;
	}

	/**
	 * Treats the private scalar as an encoded key index when HsmKeyParameter.validKeyIndex accepts
	 * it, splitting its int value into index and type through KeyIndexUtil.
	 */
	private void readKeyIndex() {
		BigInteger SK = super.getD();
		if (HsmKeyParameter.validKeyIndex(SK)) {
			KeyIndexUtil.KeyIndexStruct keyIndexStruct;
			try {
				// intValue keeps only the low 32 bits of the scalar, which is all the parser
				// receives.
				keyIndexStruct = KeyIndexUtil.parse2KeyIndex(SK.intValue());
				keyIndex = keyIndexStruct.keyIndex;
				keyType = keyIndexStruct.keyType;
			} catch (Exception e) {
				// A parse failure is printed and swallowed, leaving index and type at 0, so the
				// key is then reported as external.
				e.printStackTrace();
			}
		}
	}

	/**
	 * A key index of 0 marks an external key, printed with its bits, curve type and scalar in hex;
	 * otherwise only the HSM index, type, bits and curve type are shown.
	 */
	public String toString() {
		if(keyIndex == 0) {
			StringBuffer buf = new StringBuffer();
			String nl = Strings.lineSeparator();
			buf.append("External EC Private Key").append(nl);
			buf.append("Bits:").append(bits).append(nl);
			buf.append("CurveTypex:").append(curveType).append(nl);
			buf.append("S:").append(this.getD().toString(16)).append(nl);
			return buf.toString();
		}else {
			return "Internal EC PrivateKey[ " + "KeyIndex = " + this.keyIndex + " ,KeyType = " + this.keyType + " ,Bits= " + this.bits + " ,CurveType= " + this.curveType + "]";
		}
	}
}
