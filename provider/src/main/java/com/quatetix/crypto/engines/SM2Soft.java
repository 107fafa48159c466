package com.quatetix.crypto.engines;

import com.quatetix.asn1.gm.GMNamedCurves;
import com.quatetix.crypto.params.ECDomainParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.util.Arrays;
import com.quatetix.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 in software on the curve sm2p256v1 (GM/T 0003.5): key pairs, and the curve and random
 * scalars for the software SM2Engine and SM2Signer.
 */
public class SM2Soft {
    public static final ECDomainParameters DOMAIN = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A scalar in [1, n-2], as GM/T 0003 asks of a private key; also serves as k for signing and
     * encryption.
     */
    public static BigInteger randomScalar(SecureRandom random) {
        BigInteger max = DOMAIN.getN().subtract(BigInteger.valueOf(2));
        return BigIntegers.createRandomInRange(BigInteger.ONE, max, random == null ? RANDOM : random);
    }

    /**
     * The parameters of the private key d with its public point d*G, as of a key from outside the
     * HSM.
     */
    public static SM2PrivateKeyParameters privateKeyParameters(BigInteger d) {
        ECPoint q = DOMAIN.getG().multiply(d).normalize();
        return new SM2PrivateKeyParameters(null, 0, 0, 1, q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger(), d);
    }

    /**
     * @return d || x || y, 32 bytes each
     */
    public byte[] generateKeyPair() {
        BigInteger d = randomScalar(RANDOM);
        ECPoint q = DOMAIN.getG().multiply(d).normalize();
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, d), q.getAffineXCoord().getEncoded(),
                q.getAffineYCoord().getEncoded());
    }
}
