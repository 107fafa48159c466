package com.quatetix.crypto.signers;

import com.quatetix.asn1.pkcs.SM2SignStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.Digest;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.digests.SM3Digest;
import com.quatetix.crypto.engines.SM2Soft;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithID;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.math.ec.ECAlgorithms;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.util.Arrays;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.Strings;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 signatures in software (GM/T 0003.2) over a given value e, such as a 32-byte hash; the
 * signature is the DER SM2 signature structure, as SM2HsmSigner makes, so either signer verifies
 * the other's signatures. This replaces Bouncy Castle's SM2Signer, so Bouncy Castle's
 * GMSignatureSpi (a certificate's verify with no provider named) runs on it too, with its EC key
 * parameters. update, generateSignature and verifySignature hash Z_A and the message with the
 * digest first; Z_A is of the user id in ParametersWithID, else of DEFAULT_USER_ID.
 */
public class SM2Signer {
	/**
	 * The default user id of GM/T 0009, for Z_A.
	 */
	public static final byte[] DEFAULT_USER_ID = Strings.toByteArray("1234567812345678");

	protected SM2KeyParameters key;
	protected boolean forSign;
	private SecureRandom random;
	private byte[] userId;
	private final Digest digest;

	public SM2Signer() {
		this(new SM3Digest());
	}

	public SM2Signer(Digest digest) {
		this.digest = digest;
	}

	/**
	 * Takes an SM2 key or Bouncy Castle's EC key parameters (a private key's public point is d*G),
	 * bare or in ParametersWithRandom, and that bare or in ParametersWithID.
	 */
	public void init(boolean forSigning, CipherParameters param) {
		random = null;
		userId = DEFAULT_USER_ID;
		if (param instanceof ParametersWithID) {
			userId = ((ParametersWithID) param).getID();
			param = ((ParametersWithID) param).getParameters();
		}
		if (param instanceof ParametersWithRandom) {
			random = ((ParametersWithRandom) param).getRandom();
			param = ((ParametersWithRandom) param).getParameters();
		}
		if (param instanceof ECPrivateKeyParameters) {
			param = SM2Soft.privateKeyParameters(((ECPrivateKeyParameters) param).getD());
		} else if (param instanceof ECPublicKeyParameters) {
			ECPoint q = ((ECPublicKeyParameters) param).getQ();
			param = new SM2KeyParameters(null, 0, 0, 1, false, q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger());
		}
		this.key = (SM2KeyParameters) param;
		this.forSign = forSigning;
		reset();
	}

	/**
	 * The value signed: a 32-byte hash.
	 */
	public int getInputBlockSize() {
		return 32;
	}

	/**
	 * The longest DER signature: a sequence of two 33-byte integers.
	 */
	public int getOutputBlockSize() {
		return 72;
	}

	public byte[] sign(byte[] in, int inOff, int inLen) {
		if (this.key == null) {
			throw new IllegalStateException("SM2 sign engine not initialised");
		}
		BigInteger e = BigIntegerUitl.toPositiveInteger(Arrays.copyOfRange(in, inOff, inOff + inLen));
		BigInteger d = ((SM2PrivateKeyParameters) key).getD();
		BigInteger n = SM2Soft.DOMAIN.getN();
		while (true) {
			BigInteger k = SM2Soft.randomScalar(random);
			BigInteger r = e.add(SM2Soft.DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
			if (r.signum() == 0 || r.add(k).equals(n)) {
				continue;
			}
			BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
			if (s.signum() != 0) {
				try {
					return SM2StructureUtil.convert(r, s).getEncoded("DER");
				} catch (Exception ex) {
					throw new RuntimeCryptoException("Construct SM2 signature structure error", ex);
				}
			}
		}
	}

	/**
	 * A signature that is not one DER SM2 signature structure throws RuntimeCryptoException, as in
	 * SM2HsmSigner.
	 */
	public boolean verify(byte[] in, int inOff, int inLen, byte[] sigBytes, int sigOff, int sigLen) {
		if (this.key == null) {
			throw new IllegalStateException("SM2 sign engine not initialised");
		}
		SM2SignStructure signature;
		try {
			signature = SM2SignStructure.getInstance(Arrays.copyOfRange(sigBytes, sigOff, sigOff + sigLen));
		} catch (Exception ex) {
			throw new RuntimeCryptoException("SM2 signature structure error", ex);
		}
		BigInteger n = SM2Soft.DOMAIN.getN();
		BigInteger r = signature.getR();
		BigInteger s = signature.getS();
		BigInteger t = r.add(s).mod(n);
		if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0 || t.signum() == 0) {
			return false;
		}
		ECPoint q = SM2Soft.DOMAIN.getCurve().validatePoint(key.getX(), key.getY());
		ECPoint p = ECAlgorithms.sumOfTwoMultiplies(SM2Soft.DOMAIN.getG(), s, q, t).normalize();
		BigInteger e = BigIntegerUitl.toPositiveInteger(Arrays.copyOfRange(in, inOff, inOff + inLen));
		return e.add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
	}

	/**
	 * Z_A of GM/T 0003.2 for the user id and the public point (x, y), hashed with digest.
	 */
	public static byte[] getZ(Digest digest, byte[] userId, BigInteger x, BigInteger y) {
		int bits = userId.length * 8;
		digest.reset();
		digest.update((byte) (bits >> 8));
		digest.update((byte) bits);
		digest.update(userId, 0, userId.length);
		BigInteger[] values = { SM2Soft.DOMAIN.getCurve().getA().toBigInteger(), SM2Soft.DOMAIN.getCurve().getB().toBigInteger(),
				SM2Soft.DOMAIN.getG().getAffineXCoord().toBigInteger(), SM2Soft.DOMAIN.getG().getAffineYCoord().toBigInteger(), x, y };
		for (BigInteger value : values) {
			digest.update(BigIntegerUitl.asUnsigned32ByteArray(value), 0, 32);
		}
		byte[] z = new byte[digest.getDigestSize()];
		digest.doFinal(z, 0);
		return z;
	}

	public void update(byte b) {
		digest.update(b);
	}

	public void update(byte[] in, int off, int len) {
		digest.update(in, off, len);
	}

	public byte[] generateSignature() {
		byte[] e = digestDoFinal();
		return sign(e, 0, e.length);
	}

	public boolean verifySignature(byte[] signature) {
		byte[] e = digestDoFinal();
		return verify(e, 0, e.length, signature, 0, signature.length);
	}

	/**
	 * Starts the digest again with Z_A, when the key carries its public point.
	 */
	public void reset() {
		digest.reset();
		if (key != null && key.getX() != null) {
			byte[] z = getZ(digest, userId, key.getX(), key.getY());
			digest.update(z, 0, z.length);
		}
	}

	private byte[] digestDoFinal() {
		byte[] e = new byte[digest.getDigestSize()];
		digest.doFinal(e, 0);
		reset();
		return e;
	}
}
