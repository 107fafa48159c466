/*
 * Exercises SM2 key pair generation, signing, encryption, key agreement and key factories through
 * the provider, on its default HSM path and on the software path chosen by setting QUATETIX.SSL to
 * TRUE. The provider is registered once and fetched by name, and helpers wrap the JCA calls so a
 * test can make a key on one path and use it on the other. Signatures are also checked against
 * Bouncy Castle's own SM2 signer. Key pairs are either fresh or name a slot, through
 * SM2HsmAlgorithmParameterSpec or a strength shifted left by 16 bits. Other tests check that bad
 * keys, oversized input and altered data raise the expected exceptions.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.crypto.engines.SM2Soft;
import com.quatetix.crypto.params.SM2ParameterSpec;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SM2 through the provider, on the stand-in HSM and in software (QUATETIX.SSL=TRUE).
 */
public class SM2ProviderTest {
    /**
     * Fixed input shared by the sign, verify and encrypt tests.
     */
    private static final byte[] TEXT = "message digest".getBytes(StandardCharsets.UTF_8);

    private static Provider provider;

    /**
     * Adds the provider to the JCA list and keeps the instance found under SwxaJCE, which every
     * helper passes to getInstance.
     */
    @BeforeClass
    public static void addProvider() {
        Security.addProvider(new SwxaProvider());
        provider = Security.getProvider("SwxaJCE");
    }

    /**
     * Clears the property after every test, including one that sets it directly, so no later test
     * starts on the software path.
     */
    @After
    public void clearSsl() {
        System.clearProperty("QUATETIX.SSL");
    }

    /**
     * Runs job with QUATETIX.SSL set to TRUE and clears it in finally, even if job throws; any
     * getInstance or init done inside picks the software path.
     */
    private static <T> T software(Callable<T> job) throws Exception {
        System.setProperty("QUATETIX.SSL", "TRUE");
        try {
            return job.call();
        } finally {
            System.clearProperty("QUATETIX.SSL");
        }
    }

    private static KeyPair hsmPair() {
        return kpg().generateKeyPair();
    }

    /**
     * Wraps lookup failures in IllegalStateException so that Callable bodies declared without
     * throws can call it.
     */
    private static KeyPairGenerator kpg() {
        try {
            return KeyPairGenerator.getInstance("SM2", provider);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Multiplies the SM2 generator by s in software, normalizes to affine coordinates and converts
     * the result to a JCA point, so a key's public point can be checked against its private
     * scalar.
     */
    private static ECPoint times(BigInteger s) {
        return EC5Util.convertPoint(SM2Soft.DOMAIN.getG().multiply(s).normalize());
    }

    private static byte[] sign(String algorithm, PrivateKey key, byte[] text) throws Exception {
        Signature signature = Signature.getInstance(algorithm, provider);
        signature.initSign(key);
        signature.update(text);
        return signature.sign();
    }

    private static boolean verify(String algorithm, PublicKey key, byte[] text, byte[] sig) throws Exception {
        Signature signature = Signature.getInstance(algorithm, provider);
        signature.initVerify(key);
        signature.update(text);
        return signature.verify(sig);
    }

    /**
     * Verifies with plain (not relocated) Bouncy Castle's SM2 signer.
     */
    public static boolean bouncyCastleVerifies(PublicKey key, byte[] text, byte[] sig) {
        ECPoint w = ((java.security.interfaces.ECPublicKey) key).getW();
        org.bouncycastle.asn1.x9.X9ECParameters sm2 = org.bouncycastle.asn1.gm.GMNamedCurves.getByName("sm2p256v1");
        org.bouncycastle.crypto.signers.SM2Signer bc = new org.bouncycastle.crypto.signers.SM2Signer();
        bc.init(false, new org.bouncycastle.crypto.params.ECPublicKeyParameters(sm2.getCurve().createPoint(w.getAffineX(), w.getAffineY()),
                new org.bouncycastle.crypto.params.ECDomainParameters(sm2)));
        bc.update(text, 0, text.length);
        return bc.verifySignature(sig);
    }

    @Test
    public void keyPairGeneratorMakesHsmSlotAndSoftwarePairs() throws Exception {
        // A plain generateKeyPair gives key index 0, and its public point must equal S times G.
        KeyPair pair = hsmPair();
        JCESM2PrivateKey priv = (JCESM2PrivateKey) pair.getPrivate();
        assertEquals(0, priv.getKeyIndex());
        assertEquals(times(priv.getS()), ((JCESM2PublicKey) pair.getPublic()).getW());
        assertEquals(priv.getW(), ((JCESM2PublicKey) pair.getPublic()).getW());

        KeyPairGenerator slot = kpg();
        slot.initialize(new SM2HsmAlgorithmParameterSpec(2, 2, "127.0.0.1"));
        KeyPair bySpec = slot.generateKeyPair();
        JCESM2PrivateKey slotKey = (JCESM2PrivateKey) bySpec.getPrivate();
        assertEquals(2, slotKey.getKeyIndex());
        assertEquals(2, slotKey.getKeyType());
        assertEquals(BigInteger.valueOf(4), slotKey.getS());
        assertEquals("127.0.0.1", slotKey.getHsmIP());
        KeyPairGenerator packed = kpg();
        // (3 + 1) << 16 is 262144; it names the same key as index 2, type 2 above, as the equal
        // public points and key index show.
        packed.initialize((3 + 1) << 16);
        KeyPair byStrength = packed.generateKeyPair();
        assertEquals(((JCESM2PublicKey) bySpec.getPublic()).getW(), ((JCESM2PublicKey) byStrength.getPublic()).getW());
        assertEquals(2, ((JCESM2PublicKey) byStrength.getPublic()).getKeyIndex());

        // Generated with the property set, so the software engine makes a fresh pair, which must
        // still satisfy W = S times G.
        KeyPair soft = software(new Callable<KeyPair>() {
            public KeyPair call() {
                return kpg().generateKeyPair();
            }
        });
        assertEquals(times(((JCESM2PrivateKey) soft.getPrivate()).getS()), ((JCESM2PublicKey) soft.getPublic()).getW());
    }

    @Test
    public void everySignatureNameSignsAndVerifies() throws Exception {
        KeyPair pair = hsmPair();
        // Each registered SM2 signature name must verify its own signature over TEXT and reject
        // that signature over a different message.
        String[] names = { "SM2", "SM3WithSM2", "SM3WithoutKeyWithSM2", "MD2WithSM2Encryption", "MD4WithSM2Encryption",
                "MD5WithSM2Encryption", "SHA1WithSM2Encryption", "SHA224WithSM2Encryption", "SHA256WithSM2Encryption",
                "SHA384WithSM2Encryption", "SHA512WithSM2Encryption", "RIPEMD160WithSM2Encryption",
                "RIPEMD128WithSM2Encryption", "RIPEMD256WithSM2Encryption" };
        for (String name : names) {
            byte[] sig = sign(name, pair.getPrivate(), TEXT);
            assertTrue(name, verify(name, pair.getPublic(), TEXT, sig));
            assertFalse(name, verify(name, pair.getPublic(), "other".getBytes(StandardCharsets.UTF_8), sig));
        }
    }

    @Test
    public void hsmSignaturesVerifyInSoftwareAndTheOtherWayRound() throws Exception {
        // An external pair (index 0) and a slot pair (index 1, type 1) are both signed on the HSM
        // path and verified on the software path.
        final KeyPair external = hsmPair();
        KeyPairGenerator slot = kpg();
        slot.initialize(new SM2HsmAlgorithmParameterSpec(1, 1));
        final KeyPair internal = slot.generateKeyPair();
        for (final KeyPair pair : new KeyPair[] { external, internal }) {
            final byte[] hsmSig = sign("SM3WithSM2", pair.getPrivate(), TEXT);
            assertTrue(software(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return verify("SM3WithSM2", pair.getPublic(), TEXT, hsmSig);
                }
            }));
        }
        // Z_A with the GM/T 0009 user id: Bouncy Castle's own SM2 signer agrees.
        assertTrue(bouncyCastleVerifies(external.getPublic(), TEXT, sign("SM3WithSM2", external.getPrivate(), TEXT)));

        // The reverse direction: the software path signs with the HSM-generated private key and
        // the HSM path verifies.
        byte[] softSig = software(new Callable<byte[]>() {
            public byte[] call() throws Exception {
                return sign("SM3WithSM2", external.getPrivate(), TEXT);
            }
        });
        assertTrue(verify("SM3WithSM2", external.getPublic(), TEXT, softSig));
    }

    @Test
    public void cipherDecryptsWhatTheOtherSideEncrypted() throws Exception {
        // One Cipher object is re-initialized on each path; init inside software() picks the
        // software engine, and init outside goes back to the HSM.
        final KeyPair pair = hsmPair();
        final Cipher cipher = Cipher.getInstance("SM2", provider);
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        final byte[] hsmCt = cipher.doFinal(TEXT);
        byte[] softPlain = software(new Callable<byte[]>() {
            public byte[] call() throws Exception {
                cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
                return cipher.doFinal(hsmCt);
            }
        });
        assertArrayEquals(TEXT, softPlain);
        byte[] softCt = software(new Callable<byte[]>() {
            public byte[] call() throws Exception {
                cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
                return cipher.doFinal(TEXT);
            }
        });
        // Back on the default path, because software() cleared the property.
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(TEXT, cipher.doFinal(softCt));

        KeyPairGenerator slot = kpg();
        // A slot key of type 2 must round-trip on the HSM path too.
        slot.initialize(new SM2HsmAlgorithmParameterSpec(1, 2));
        KeyPair internal = slot.generateKeyPair();
        cipher.init(Cipher.ENCRYPT_MODE, internal.getPublic());
        byte[] ct = cipher.doFinal(TEXT);
        cipher.init(Cipher.DECRYPT_MODE, internal.getPrivate());
        assertArrayEquals(TEXT, cipher.doFinal(ct));
    }

    @Test
    public void keyAgreementGivesBothSidesOneSecret() throws Exception {
        // Four HSM pairs: a static and an ephemeral key for each side.
        KeyPair a = hsmPair(), aEph = hsmPair(), b = hsmPair(), bEph = hsmPair();
        KeyAgreement initiator = KeyAgreement.getInstance("SM2", provider);
        // The initiator passes 1 and the responder -1 as the first argument; with 128 the secret
        // is 16 bytes, as asserted below.
        initiator.init(a.getPrivate(), new SM2ParameterSpec(1, 128, aEph, 1, 0));
        // The peer's static public key goes in first, then its ephemeral key as the last phase.
        initiator.doPhase(b.getPublic(), false);
        initiator.doPhase(bEph.getPublic(), true);
        KeyAgreement responder = KeyAgreement.getInstance("SM2", provider);
        responder.init(b.getPrivate(), new SM2ParameterSpec(-1, 128, bEph, 1, 0));
        responder.doPhase(a.getPublic(), false);
        responder.doPhase(aEph.getPublic(), true);
        byte[] secret = initiator.generateSecret();
        assertEquals(16, secret.length);
        assertArrayEquals(secret, responder.generateSecret());
    }

    @Test
    public void keyFactoryReadsEncodingsAndSpecs() throws Exception {
        KeyPair pair = hsmPair();
        KeyFactory factory = KeyFactory.getInstance("SM2", provider);
        // The X.509 round trip must keep the public point.
        JCESM2PublicKey pub = (JCESM2PublicKey) factory.generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
        assertEquals(((JCESM2PublicKey) pair.getPublic()).getW(), pub.getW());
        // The PKCS#8 round trip through getKeySpec must keep S, and the rebuilt private key must
        // give the same W.
        JCESM2PrivateKey priv = (JCESM2PrivateKey) factory.generatePrivate(factory.getKeySpec(pair.getPrivate(), PKCS8EncodedKeySpec.class));
        assertEquals(((JCESM2PrivateKey) pair.getPrivate()).getS(), priv.getS());
        assertEquals(pub.getW(), priv.getW());
        // Plain ECPublicKeySpec and ECPrivateKeySpec must also produce SM2 keys with the same
        // point.
        assertEquals(pub.getW(), ((JCESM2PublicKey) factory.generatePublic(new ECPublicKeySpec(pub.getW(), pub.getParams()))).getW());
        assertEquals(pub.getW(), ((JCESM2PrivateKey) factory.generatePrivate(new ECPrivateKeySpec(priv.getS(), priv.getParams()))).getW());

        // An S that is a packed key index names an HSM key: packed index 3 is key 2 for signing.
        KeyPairGenerator slot = kpg();
        slot.initialize(new SM2HsmAlgorithmParameterSpec(2, 1));
        ECPoint slotW = ((JCESM2PublicKey) slot.generateKeyPair().getPublic()).getW();
        // S = 3 is read as packed index 3, which gives key index 2, type 1 and the slot key's
        // public point.
        JCESM2PrivateKey index = (JCESM2PrivateKey) factory.generatePrivate(new ECPrivateKeySpec(BigInteger.valueOf(3), priv.getParams()));
        assertEquals(2, index.getKeyIndex());
        assertEquals(1, index.getKeyType());
        assertEquals(slotW, index.getW());
        // The index form must survive PKCS#8 encoding and decoding.
        JCESM2PrivateKey decoded = (JCESM2PrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(index.getEncoded()));
        assertEquals(2, decoded.getKeyIndex());
        assertEquals(slotW, decoded.getW());
    }

    @Test
    public void signatureRefusesBadKeysAndSignatures() throws Exception {
        KeyPair pair = hsmPair();
        byte[] sig = sign("SM3WithSM2", pair.getPrivate(), TEXT);
        // A signature missing its last byte and 80 zero bytes must both make verify throw
        // SignatureException rather than return false.
        for (byte[] bad : new byte[][] { java.util.Arrays.copyOf(sig, sig.length - 1), new byte[80] }) {
            try {
                verify("SM3WithSM2", pair.getPublic(), TEXT, bad);
                fail();
            } catch (SignatureException e) {
                // a broken structure, or longer than any SM2 signature
            }
        }
        // A key from the platform's SunEC generator must fail at initSign, before any data is
        // signed.
        KeyPair ec = KeyPairGenerator.getInstance("EC", "SunEC").generateKeyPair();
        try {
            Signature.getInstance("SM3WithSM2", provider).initSign(ec.getPrivate());
            fail();
        } catch (InvalidKeyException e) {
            // no public point for Z_A
        }
        try {
            // An RSA public key from the default provider must fail at initVerify.
            Signature.getInstance("SM2", provider).initVerify(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic());
            fail();
        } catch (InvalidKeyException e) {
            // not an SM2 key
        }
    }

    @Test
    public void cipherRefusesWrongKeysLongTextAndChangedCiphertext() throws Exception {
        final KeyPair pair = hsmPair();
        final Cipher cipher = Cipher.getInstance("SM2", provider);
        try {
            // A private key offered for encryption must be rejected at init.
            cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
            fail();
        } catch (InvalidKeyException e) {
            // encryption takes the public key
        }
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // 136 bytes is the largest accepted plaintext; the ciphertext adds overhead, so it is
        // longer than 136 bytes.
        assertTrue(cipher.doFinal(new byte[136]).length > 136);
        try {
            cipher.doFinal(new byte[137]);
            fail();
        } catch (IllegalBlockSizeException e) {
            // over SM2EncryptionEncoding.MAX_BLOCK_LENGTH
        }
        final byte[] ct = cipher.doFinal(TEXT);
        // Flips the lowest bit of the last byte, which changes the ciphertext but not its length.
        ct[ct.length - 1] ^= 1;
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Pass 0 decrypts on the HSM path and pass 1 re-initializes inside software(); both must
        // throw BadPaddingException, so reaching fail() in either pass is an error.
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) {
                    cipher.doFinal(ct);
                } else {
                    software(new Callable<byte[]>() {
                        public byte[] call() throws Exception {
                            cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
                            return cipher.doFinal(ct);
                        }
                    });
                }
                fail();
            } catch (BadPaddingException e) {
                // the hash C3 no longer matches
            }
        }
    }

    @Test
    public void keyJobsRefuseWhatTheyCannotServe() throws Exception {
        // The generator is made while the property is set and keeps the software engine after
        // software() clears it; the 192-bit failure depends on that.
        KeyPairGenerator soft = software(new Callable<KeyPairGenerator>() {
            public KeyPairGenerator call() {
                return kpg();
            }
        });
        // initialize accepts 192; the refusal comes only at generateKeyPair.
        soft.initialize(192);
        try {
            soft.generateKeyPair();
            fail();
        } catch (RuntimeException e) {
            // software SM2 keys are 256 bits only
        }
        try {
            // 1 << 16 is 65536, a packed key index, which the software generator rejects at
            // initialize.
            soft.initialize(1 << 16);
            fail();
        } catch (java.security.InvalidParameterException e) {
            // a packed key index needs the HSM
        }

        KeyPair pair = hsmPair();
        KeyAgreement agreement = KeyAgreement.getInstance("SM2", provider);
        try {
            agreement.init(pair.getPrivate());
            fail();
        } catch (InvalidKeyException e) {
            // SM2ParameterSpec missing
        }
        KeyPairGenerator slot = kpg();
        slot.initialize(new SM2HsmAlgorithmParameterSpec(1, 1));
        try {
            // A slot key is refused even with a valid SM2ParameterSpec.
            agreement.init(slot.generateKeyPair().getPrivate(), new SM2ParameterSpec(1, 128, pair, 1, 0));
            fail();
        } catch (InvalidKeyException e) {
            // the device does no SM2 key exchange
        }

        KeyFactory factory = KeyFactory.getInstance("SM2", provider);
        try {
            // An RSA key spec is refused with InvalidKeySpecException.
            factory.generatePublic(new java.security.spec.RSAPublicKeySpec(BigInteger.TEN, BigInteger.ONE));
            fail();
        } catch (InvalidKeySpecException e) {
            // only EC and X.509 specs
        }
        try {
            // Called directly on the SPI, an RSA SubjectPublicKeyInfo raises IOException rather
            // than InvalidKeySpecException.
            new KeyFactorySpi().generatePublic(com.quatetix.asn1.x509.SubjectPublicKeyInfo.getInstance(
                    KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded()));
            fail();
        } catch (java.io.IOException e) {
            // not an SM2 algorithm identifier
        }
    }
}
