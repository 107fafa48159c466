/*
 * Sends ECDSA signing and verification to a hardware crypto device while keeping the ECDSASigner
 * interface, with r and s as BigIntegers on both sides. init stores a key whose expected type
 * depends on the signing flag, then fetches the device. Each operation then either passes
 * converted key material (key index 0) or only the index and key type, together with the key's
 * host string.
 */
package com.quatetix.crypto.signers;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.ECKeyParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.util.BigIntegerUitl;

import java.math.BigInteger;

public class ECDSAHsmSigner extends ECDSASigner {

	/**
	 * The key given to init; ECDSASigner keeps its own key private.
	 */
	private ECKeyParameters key;

	private ISDSCrypto device;

	public ECDSAHsmSigner() {
	}

	/**
	 * Only the signing path unwraps ParametersWithRandom; for verification param is cast straight
	 * to ECPublicKeyParameters.
	 */
	public void init(boolean forSigning, CipherParameters param) {
		if (forSigning) {
			if (param instanceof ParametersWithRandom) {
				ParametersWithRandom rParam = (ParametersWithRandom) param;
				this.key = (ECPrivateKeyParameters) rParam.getParameters();
			} else {
				this.key = (ECPrivateKeyParameters) param;
			}

		} else {
			this.key = (ECPublicKeyParameters) param;
		}
		try {
			this.device = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException("Get HSM device instance error", e);
		}
	}

	public BigInteger[] generateSignature(byte message[]) {
		byte[] dataInput = message;
		int keyIndex = this.key.getKeyIndex();
		int keyType = this.key.getKeyType();
		String hsmIP = this.key.getHsmIP();
		ECDSArefSignature signature = null;
		if (keyIndex == 0) {
			ECPrivateKeyParameters keyPara = (ECPrivateKeyParameters) this.key;
			// toByteArray may prepend a sign byte, for example 33 bytes for a 256-bit scalar whose
			// top bit is set.
			byte[] d = keyPara.getD().toByteArray();
			ECDSArefPrivateKey refPrivateKey = new ECDSArefPrivateKey(this.key.getBits(), this.key.getCurveType(), d);
			try {
				signature = device.ecdsaSign(refPrivateKey, dataInput, hsmIP);
			} catch (Exception e) {
				throw new RuntimeCryptoException("External ECDSA private key sign error", e);
			}
		} else {
			try {
				signature = device.ecdsaSign(keyIndex, keyType, dataInput, hsmIP);
			} catch (Exception e) {
				throw new RuntimeCryptoException("Internal ECDSA private key sign error", e);
			}
		}
		BigInteger r = BigIntegerUitl.toPositiveInteger(signature.getR());
		BigInteger s = BigIntegerUitl.toPositiveInteger(signature.getS());
		return (new BigInteger[] { r, s });
	}

	public boolean verifySignature(byte message[], BigInteger r, BigInteger s) {
		// Byte width of r and s, rounded up from the key size: 256 bits gives (256+7)/8 = 32 and
		// 521 bits gives 66. Both values are written at this width before the device signature is
		// built.
		int rsLength = (this.key.getBits() + 7) / 8;
		byte[] rb = BigIntegerUitl.asUnsignedNByteArray(r, rsLength);
		byte[] sb = BigIntegerUitl.asUnsignedNByteArray(s, rsLength);
		ECDSArefSignature signature = new ECDSArefSignature(rb, sb);
		int keyIndex = this.key.getKeyIndex();
		int keyType = this.key.getKeyType();
		String hsmIP = this.key.getHsmIP();
		if (keyIndex == 0) {
			ECPublicKeyParameters keyPara = (ECPublicKeyParameters) this.key;
			ECPoint Q = keyPara.getQ();
			// Coordinates go through toByteArray, so like d they may carry a leading sign byte.
			byte x[] = Q.getAffineXCoord().toBigInteger().toByteArray();
			byte y[] = Q.getAffineYCoord().toBigInteger().toByteArray();
			ECDSArefPublicKey refPublicKey = new ECDSArefPublicKey(this.key.getBits(), this.key.getCurveType(), x, y);
			try {
				return device.ecdsaVerify(refPublicKey, message, signature, hsmIP);
			} catch (Exception e) {
				throw new RuntimeCryptoException("External ECDSA public key verification error", e);
			}
		} else {
			try {
				return device.ecdsaVerify(keyIndex, keyType, message, signature, hsmIP);
			} catch (Exception e) {
				throw new RuntimeCryptoException("Internal ECDSA public key verification error", e);
			}
		}
	}

}
