/*
 * Tests the provider's device-backed signature services for secp256k1 and Ed25519 keys
 * (ECDSAEthereum, ECDSABitcoin, Ed25519Solana and BCCustomSignature). It checks their outputs with
 * independent math: public-key recovery from the 65-byte form, the library's plain ECDSASigner and
 * its Ed25519Signer. Keys come from the ECDSABC and Ed25519BC generators with a
 * BCECGenParameterSpec, and generating twice from the same spec returns the same device key. The
 * signature helper sets "chain" before init, which BCCustomSignature requires. Further tests cover
 * reusing one Signature object, external device keys, and refused keys and inputs.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.asn1.sec.SECNamedCurves;
import com.quatetix.asn1.x9.X9ECParameters;
import com.quatetix.crypto.params.ECDomainParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.Ed25519PublicKeyParameters;
import com.quatetix.crypto.signers.ECDSASigner;
import com.quatetix.crypto.signers.Ed25519Signer;
import com.quatetix.jcajce.provider.asymmetric.ec.ECHsmAlgorithmParameterSpec;
import com.quatetix.jcajce.provider.asymmetric.ec.bcbip.SwBCBipAlgorithmParameterSpec;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.util.Arrays;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

import org.junit.Test;

public class BCECSignatureSpiTest {
    private static final Provider PROVIDER = new SwxaProvider();
    /**
     * The secp256k1 parameters used to check results outside the provider.
     */
    private static final X9ECParameters K1 = SECNamedCurves.getByName("secp256k1");
    /**
     * A 32-byte input with first byte 0xA5; the services take it as the digest itself, and the
     * last test shows that 31 bytes are refused.
     */
    private static final byte[] HASH = Arrays.concatenate(new byte[] { (byte) 0xA5 }, new byte[31]);

    private static KeyPair generate(String algorithm, AlgorithmParameterSpec spec) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, PROVIDER);
        generator.initialize(spec);
        return generator.generateKeyPair();
    }

    /**
     * A null chain leaves the parameter unset, which BCCustomSignature then refuses at init.
     */
    private static java.security.Signature signature(String algorithm, Integer chain) throws Exception {
        java.security.Signature signature = java.security.Signature.getInstance(algorithm, PROVIDER);
        if (chain != null) {
            signature.setParameter("chain", chain);
        }
        return signature;
    }

    private static byte[] sign(String algorithm, Integer chain, PrivateKey key) throws Exception {
        java.security.Signature signer = signature(algorithm, chain);
        signer.initSign(key);
        signer.update(HASH);
        return signer.sign();
    }

    private static boolean verify(String algorithm, Integer chain, KeyPair pair, byte[] signature) throws Exception {
        java.security.Signature verifier = signature(algorithm, chain);
        verifier.initVerify(pair.getPublic());
        verifier.update(HASH);
        return verifier.verify(signature);
    }

    private static KeyPair secp256k1() throws Exception {
        return generate("ECDSABC", new BCECGenParameterSpec(1, "1234"));
    }

    /**
     * Rebuilds the JCA point on K1's curve so it can be compared with points computed by the
     * library.
     */
    private static ECPoint point(KeyPair pair) {
        java.security.spec.ECPoint w = ((BCECJCEECPublicKey) pair.getPublic()).getW();
        return K1.getCurve().createPoint(w.getAffineX(), w.getAffineY());
    }

    @Test
    public void keyPairsAreTheDeviceKeys() throws Exception {
        KeyPair ecdsa = secp256k1();
        // Two generations from equal specs give the same point, so the generator selects a device
        // key rather than making a new one.
        assertEquals(point(ecdsa), point(secp256k1()));
        BCECJCEECPrivateKey priv = (BCECJCEECPrivateKey) ecdsa.getPrivate();
        assertEquals(1, priv.getKeyIndex());
        assertEquals(1, priv.getKeyType());

        KeyPair ed25519 = generate("Ed25519BC", new BCECGenParameterSpec(2, "1234"));
        BCECJCEECPublicKey pub = (BCECJCEECPublicKey) ed25519.getPublic();
        // An Ed25519 public key has no W; its 32 raw bytes are in getData.
        assertNull(pub.getW());
        assertEquals(32, pub.getData().length);
        assertEquals(1, pub.getKeyIndex());
        assertEquals(2, pub.getKeyType());
        assertEquals("Ed25519", ed25519.getPrivate().getAlgorithm());
    }

    @Test
    public void ethereumRecoveryByteRecoversTheSigner() throws Exception {
        KeyPair pair = secp256k1();
        byte[] signature = sign("ECDSAEthereum", null, pair.getPrivate());
        assertEquals(65, signature.length);
        assertTrue(verify("ECDSAEthereum", null, pair, signature));

        BigInteger n = K1.getN();
        // The 65-byte form is r (32 bytes), then s (32), then v (1). The recovered key is Q =
        // r^-1(sR - eG), where e is HASH as an integer and R is decoded from r with compression
        // prefix 2 + v. For example, v = 1 gives prefix 3, the odd-y point. The result matches
        // only if v is 0 or 1 and is the right parity.
        BigInteger rInverse = new BigInteger(1, Arrays.copyOf(signature, 32)).modInverse(n);
        ECPoint r = K1.getCurve().decodePoint(Arrays.prepend(Arrays.copyOf(signature, 32), (byte) (2 + signature[64])));
        ECPoint q = r.multiply(new BigInteger(1, Arrays.copyOfRange(signature, 32, 64)))
                .subtract(K1.getG().multiply(new BigInteger(1, HASH))).multiply(rInverse).normalize();
        assertEquals(point(pair), q);
    }

    @Test
    public void bitcoinSignatureVerifiesWithPlainEcdsa() throws Exception {
        KeyPair pair = secp256k1();
        byte[] signature = sign("ECDSABitcoin", null, pair.getPrivate());
        assertEquals(64, signature.length);
        assertTrue(verify("ECDSABitcoin", null, pair, signature));
        // Plain ECDSA over HASH with r and s split from the 64 bytes shows that ECDSABitcoin signs
        // the input as given, without hashing it again.
        ECDSASigner plain = new ECDSASigner();
        plain.init(false, new ECPublicKeyParameters(point(pair), new ECDomainParameters(K1)));
        assertTrue(plain.verifySignature(HASH, new BigInteger(1, Arrays.copyOf(signature, 32)),
                new BigInteger(1, Arrays.copyOfRange(signature, 32, 64))));
    }

    @Test
    public void solanaSignatureVerifiesWithPlainEd25519() throws Exception {
        KeyPair pair = generate("Ed25519BC", new BCECGenParameterSpec(1, "1234"));
        byte[] signature = sign("Ed25519Solana", null, pair.getPrivate());
        assertEquals(64, signature.length);
        assertTrue(verify("Ed25519Solana", null, pair, signature));
        Ed25519Signer plain = new Ed25519Signer();
        // Plain Ed25519 with HASH as the message shows that Ed25519Solana signs the raw input
        // bytes.
        plain.init(false, new Ed25519PublicKeyParameters(((BCECJCEECPublicKey) pair.getPublic()).getData(), 0));
        plain.update(HASH, 0, HASH.length);
        assertTrue(plain.verifySignature(signature));
    }

    @Test
    public void customSignatureTakesItsModeFromTheChain() throws Exception {
        KeyPair pair = secp256k1();
        // Chain 2 gives the 64-byte form.
        byte[] signature = sign("BCCustomSignature", 2, pair.getPrivate());
        assertEquals(64, signature.length);
        assertTrue(verify("BCCustomSignature", 2, pair, signature));
        try {
            // A verifier set to chain 1 expects 65 bytes and throws SignatureException instead of
            // returning false.
            verify("BCCustomSignature", 1, pair, signature);
            fail("mode 1 takes 65 bytes");
        } catch (SignatureException expected) {
        }
        try {
            signature("BCCustomSignature", null).initSign(pair.getPrivate());
            fail("no chain set");
        } catch (InvalidKeyException expected) {
        }
        // Only "chain" with an Integer value is accepted: the name "mode" and a Long value are
        // both refused.
        for (Object[] parameter : new Object[][] { { "mode", 1 }, { "chain", 1L } }) {
            try {
                signature("BCCustomSignature", null).setParameter((String) parameter[0], parameter[1]);
                fail(parameter[0] + " " + parameter[1]);
            } catch (InvalidParameterException expected) {
            }
        }
    }

    @Test
    public void oneSignatureObjectSignsAndVerifiesTwice() throws Exception {
        KeyPair pair = secp256k1();
        java.security.Signature signer = signature("ECDSABitcoin", null);
        signer.initSign(pair.getPrivate());
        java.security.Signature verifier = signature("ECDSABitcoin", null);
        verifier.initVerify(pair.getPublic());
        // The second round uses the reversed input; any state left over from the first sign or
        // verify would break it.
        for (byte[] hash : new byte[][] { HASH, Arrays.reverse(HASH) }) {
            signer.update(hash);
            byte[] signature = signer.sign();
            verifier.update(hash);
            assertTrue(verifier.verify(signature));
        }
    }

    @Test
    public void externalSwKeysSignOnTheDevice() throws Exception {
        // A device-generated key named by the device curve name K1-256 is accepted by
        // ECDSAEthereum.
        KeyPair pair = generate("EC", new ECHsmAlgorithmParameterSpec("K1-256"));
        byte[] signature = sign("ECDSAEthereum", null, pair.getPrivate());
        assertTrue(verify("ECDSAEthereum", null, pair, signature));
        // Flipping one bit inside r must make verification return false rather than throw.
        signature[10] ^= 1;
        assertFalse(verify("ECDSAEthereum", null, pair, signature));
    }

    @Test
    public void otherKeysAndInputsAreRefused() throws Exception {
        // Neither an ECHsm slot key nor a BIP-derived key is accepted by ECDSABitcoin; each is
        // refused at initSign.
        Key[] keys = { generate("EC", new ECHsmAlgorithmParameterSpec(1, 1)).getPrivate(),
                generate("ECDSABip", new SwBCBipAlgorithmParameterSpec(1, "m/0", "1234", 1)).getPrivate() };
        for (Key key : keys) {
            try {
                signature("ECDSABitcoin", null).initSign((PrivateKey) key);
                fail(key.toString());
            } catch (InvalidKeyException expected) {
            }
        }
        java.security.Signature signer = signature("ECDSABitcoin", null);
        signer.initSign(secp256k1().getPrivate());
        // The length is checked only at sign, which throws SignatureException for 31 bytes.
        signer.update(new byte[31]);
        try {
            signer.sign();
            fail("31 bytes");
        } catch (SignatureException expected) {
        }
    }
}
