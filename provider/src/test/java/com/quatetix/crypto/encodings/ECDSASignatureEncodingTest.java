/*
 * Tests ECDSASignatureEncoding_BC over ECDSAHsmSigner_BC in two modes: in mode 1 the signature
 * carries a third value v besides r and s, and in mode 2 it does not. Keys come either from a
 * device slot or as an external K1-256 pair whose d is passed in. Each test signs the SHA-256
 * digest of a fixed message and then re-inits the same encoder with the public key to verify.
 * Signing needs a private key parameter object that carries a PIN.
 */
package com.quatetix.crypto.encodings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.generators.ECHsmKeyPairGenerator;
import com.quatetix.crypto.params.ECKeyGenerationParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.signers.ECDSAHsmSigner_BC;
import com.quatetix.jcajce.provider.asymmetric.ec.ECUtils;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.junit.Test;

public class ECDSASignatureEncodingTest {
    /**
     * A 32-byte SHA-256 digest serves as the message to sign; the second test shows a 31-byte
     * input is refused.
     */
    private static final byte[] DIGEST = digest("message");

    private static byte[] digest(String message) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(message.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new pair made by the device on the named curve: d comes back, key index 0.
     */
    static AsymmetricCipherKeyPair externalPair(String curveName) throws Exception {
        ECHsmKeyPairGenerator generator = new ECHsmKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(curveName, ECUtils.getECDomainParametersFromName(curveName),
                new SecureRandom()));
        return generator.generateKeyPair();
    }

    /**
     * The key the device holds in a slot.
     */
    static AsymmetricCipherKeyPair slotPair(int index, int type) {
        ECHsmKeyPairGenerator generator = new ECHsmKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new HsmKeyParameter(index, type)));
        return generator.generateKeyPair();
    }

    @Test
    public void bcSignsWithRecoveryByteAndVerifies() throws Exception {
        ECPublicKeyParameters slotPublic = (ECPublicKeyParameters) slotPair(1, 1).getPublic();
        // Rebuilds the private side for slot index 1 with the slot key's domain parameters and the
        // PIN 12345678, since the slot pair's own private key carries no PIN and is refused.
        ECPrivateKeyParameters slotPrivate = new ECPrivateKeyParameters(1, 1, 256, 524296, BigInteger.ONE,
                slotPublic.getParameters(), "12345678");
        ECDSASignatureEncoding_BC ethereum = new ECDSASignatureEncoding_BC(new ECDSAHsmSigner_BC(1));
        ethereum.init(true, slotPrivate);
        // In mode 1 the result has three entries: r, s and a non-null v.
        BigInteger[] rsv = ethereum.generateSignature(DIGEST);
        assertNotNull(rsv[2]);
        ethereum.init(false, slotPublic);
        // Verification with v passes for the signed digest and fails for a different one.
        assertTrue(ethereum.verifySignature(DIGEST, rsv[0], rsv[1], rsv[2]));
        assertFalse(ethereum.verifySignature(digest("other"), rsv[0], rsv[1], rsv[2]));

        AsymmetricCipherKeyPair external = externalPair("K1-256");
        ECPrivateKeyParameters d = (ECPrivateKeyParameters) external.getPrivate();
        ECDSASignatureEncoding_BC bitcoin = new ECDSASignatureEncoding_BC(new ECDSAHsmSigner_BC(2));
        // Index and type are 0, and the generated d and its curve data are passed in with a PIN.
        bitcoin.init(true, new ECPrivateKeyParameters(0, 0, d.getBits(), d.getCurveType(), d.getD(),
                d.getParameters(), "12345678"));
        BigInteger[] rs = bitcoin.generateSignature(DIGEST);
        // Mode 2 leaves the third entry null, and verification takes only r and s.
        assertNull(rs[2]);
        bitcoin.init(false, external.getPublic());
        assertTrue(bitcoin.verifySignature(DIGEST, rs[0], rs[1]));
    }

    @Test
    public void bcRejectsNoPinAShortMessageAndAWrongV() throws Exception {
        AsymmetricCipherKeyPair slot = slotPair(1, 1);
        ECDSASignatureEncoding_BC signer = new ECDSASignatureEncoding_BC(new ECDSAHsmSigner_BC(1));
        try {
            // The slot pair's private key carries no PIN, so init for signing throws.
            signer.init(true, slot.getPrivate());
            fail("no PIN");
        } catch (RuntimeCryptoException expected) {
        }
        ECPublicKeyParameters pub = (ECPublicKeyParameters) slot.getPublic();
        signer.init(true, new ECPrivateKeyParameters(1, 1, 256, 524296, BigInteger.ONE, pub.getParameters(), "1"));
        try {
            // A 31-byte digest is refused, while 32 bytes, as in DIGEST, is accepted below.
            signer.generateSignature(new byte[31]);
            fail("31 bytes");
        } catch (RuntimeCryptoException expected) {
        }
        BigInteger[] rsv = signer.generateSignature(DIGEST);
        signer.init(false, pub);
        try {
            // In mode 1 a v of 2 raises RuntimeCryptoException rather than returning false.
            signer.verifySignature(DIGEST, rsv[0], rsv[1], BigInteger.valueOf(2));
            fail("v 2 in mode 1");
        } catch (RuntimeCryptoException expected) {
        }
    }
}
