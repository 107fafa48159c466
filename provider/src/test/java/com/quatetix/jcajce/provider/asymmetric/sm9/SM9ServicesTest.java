/*
 * Exercises the provider's SM9 services: master key pairs, user keys derived from a master private
 * key with a hid and an identity, signatures, encryption in two modes and the key factories.
 * Helpers build each JCA object with the parameter spec it needs. Signature takes an
 * SM9AlgorithmParameterSpec through setParameter before init, while Cipher takes it at init.
 * Master and user keys are either fresh or taken from a numbered slot, and a user key from slot n
 * is paired with the master from slot n. Further tests check encoding round trips, that toString
 * hides private values, and the exceptions raised when a spec or key type is wrong.
 */
package com.quatetix.jcajce.provider.asymmetric.sm9;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

import org.junit.Test;

public class SM9ServicesTest {
    private static final Provider PROVIDER = new SwxaProvider();
    /**
     * Key types passed to SM9MasterKeyAlgorithmParameterSpec and to the slot form of the user
     * spec, to choose a signing or an encryption key.
     */
    private static final int SIGN = SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_SIGN;
    private static final int ENC = SM9MasterKeyAlgorithmParameterSpec.KEY_TYPE_ENC;
    /**
     * hid bytes given to user key derivation and to the verify and encrypt specs; the sign hid
     * goes with SIGN keys and the enc hid with ENC keys.
     */
    private static final byte SIGN_HID = 1;
    private static final byte ENC_HID = 3;
    private static final byte[] MESSAGE = "message".getBytes(StandardCharsets.UTF_8);

    private static byte[] id(String name) {
        return name.getBytes(StandardCharsets.UTF_8);
    }

    private static KeyPair generate(String algorithm, AlgorithmParameterSpec spec) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, PROVIDER);
        generator.initialize(spec);
        return generator.generateKeyPair();
    }

    /**
     * A fresh master pair of the given type, which reports key index 0.
     */
    private static KeyPair master(int type) throws Exception {
        return generate("SM9-Master", new SM9MasterKeyAlgorithmParameterSpec(type));
    }

    /**
     * Derives a user pair from the master private key, hid and identity; the same three inputs
     * give the same key, as a test below checks.
     */
    private static KeyPair user(KeyPair master, byte hid, String name) throws Exception {
        return generate("SM9-User", new SM9UserKeyAlgorithmParameterSpec(
                (JCESM9MasterPrivateKey) master.getPrivate(), hid, id(name)));
    }

    /**
     * The master public key must be set through setParameter before initSign; without it initSign
     * fails, as tested near the end.
     */
    private static byte[] sign(KeyPair master, Key userPrivate, byte[] message) throws Exception {
        Signature signer = Signature.getInstance("SM9", PROVIDER);
        signer.setParameter(new SM9AlgorithmParameterSpec((JCESM9MasterPublicKey) master.getPublic()));
        signer.initSign((JCESM9UserPrivateKey) userPrivate);
        signer.update(message);
        return signer.sign();
    }

    /**
     * Verification needs the hid as well as the master public key.
     */
    private static boolean verify(KeyPair master, Key userPublic, byte[] message, byte[] signature)
            throws Exception {
        Signature verifier = Signature.getInstance("SM9", PROVIDER);
        verifier.setParameter(new SM9AlgorithmParameterSpec((JCESM9MasterPublicKey) master.getPublic(), SIGN_HID));
        verifier.initVerify((JCESM9UserPublicKey) userPublic);
        verifier.update(message);
        return verifier.verify(signature);
    }

    /**
     * Encryption takes the master public key, hid and mode in the spec given to init.
     */
    private static byte[] encrypt(KeyPair master, Key userPublic, int encMode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("SM9", PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, userPublic,
                new SM9AlgorithmParameterSpec((JCESM9MasterPublicKey) master.getPublic(), ENC_HID, encMode));
        return cipher.doFinal(data);
    }

    /**
     * Decryption passes only the mode in its spec.
     */
    private static byte[] decrypt(Key userPrivate, int encMode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("SM9", PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, userPrivate, new SM9AlgorithmParameterSpec(encMode));
        return cipher.doFinal(data);
    }

    @Test
    public void masterKeyPairsNewAndByIndex() throws Exception {
        KeyPair sign = master(SIGN);
        assertEquals("SM9-Master-Sign", sign.getPublic().getAlgorithm());
        assertEquals(0, ((JCESM9MasterPrivateKey) sign.getPrivate()).getKeyIndex());
        KeyPair enc = master(ENC);
        assertEquals("SM9-Master-Enc", enc.getPrivate().getAlgorithm());
        assertFalse(((JCESM9MasterPublicKey) enc.getPublic()).isSign());

        // Index 2 names a stored encryption master key, so generating it twice gives the same
        // public encoding.
        KeyPair stored = generate("SM9-Master", new SM9MasterKeyAlgorithmParameterSpec(2, ENC));
        assertEquals(2, ((JCESM9MasterPrivateKey) stored.getPrivate()).getKeyIndex());
        assertArrayEquals(stored.getPublic().getEncoded(),
                generate("SM9-Master", new SM9MasterKeyAlgorithmParameterSpec(2, ENC)).getPublic().getEncoded());
    }

    @Test
    public void userKeysDerivedFromMasterKeysSign() throws Exception {
        // Runs once with a fresh master and once with the stored master at index 1.
        for (KeyPair master : new KeyPair[] { master(SIGN),
                generate("SM9-Master", new SM9MasterKeyAlgorithmParameterSpec(1, SIGN)) }) {
            KeyPair alice = user(master, SIGN_HID, "alice");
            assertEquals("SM9-User-Sign", alice.getPrivate().getAlgorithm());
            // Derivation is deterministic: the same master, hid and identity give an identical
            // private encoding.
            assertArrayEquals(alice.getPrivate().getEncoded(), user(master, SIGN_HID, "alice").getPrivate().getEncoded());
            assertTrue(verify(master, alice.getPublic(), MESSAGE, sign(master, alice.getPrivate(), MESSAGE)));
        }
    }

    @Test
    public void storedUserKeyByIndexIsTheKeyOfItsSlotIdentity() throws Exception {
        KeyPair master = generate("SM9-Master", new SM9MasterKeyAlgorithmParameterSpec(3, SIGN));
        // The slot 3 user key, with identity user3, must sign and verify against the slot 3 master
        // key.
        KeyPair user = generate("SM9-User", new SM9UserKeyAlgorithmParameterSpec(3, SIGN, id("user3")));
        assertEquals(3, ((JCESM9UserPrivateKey) user.getPrivate()).getKeyIndex());
        assertTrue(verify(master, user.getPublic(), MESSAGE, sign(master, user.getPrivate(), MESSAGE)));
    }

    @Test
    public void keyFactoriesRoundTripSignAndEncryptForms() throws Exception {
        KeyFactory masters = KeyFactory.getInstance("SM9-Master", PROVIDER);
        KeyFactory users = KeyFactory.getInstance("SM9-User", PROVIDER);
        // Each type is checked with both factories, and the user's hid follows the type.
        for (int type : new int[] { SIGN, ENC }) {
            KeyPair master = master(type);
            KeyPair user = user(master, type == SIGN ? SIGN_HID : ENC_HID, "alice");
            for (Object[] pair : new Object[][] { { masters, master }, { users, user } }) {
                KeyFactory factory = (KeyFactory) pair[0];
                KeyPair keys = (KeyPair) pair[1];
                // Public keys go through X.509 and private keys through PKCS#8; algorithm names
                // and encodings must come back unchanged.
                Key pub = factory.generatePublic(factory.getKeySpec(keys.getPublic(), X509EncodedKeySpec.class));
                Key priv = factory.generatePrivate(factory.getKeySpec(keys.getPrivate(), PKCS8EncodedKeySpec.class));
                assertEquals(keys.getPublic().getAlgorithm(), pub.getAlgorithm());
                assertEquals(keys.getPrivate().getAlgorithm(), priv.getAlgorithm());
                assertArrayEquals(keys.getPublic().getEncoded(), pub.getEncoded());
                assertArrayEquals(keys.getPrivate().getEncoded(), priv.getEncoded());
            }
        }
    }

    @Test
    public void signatureVerifiesOnlyTheSignedMessageAndId() throws Exception {
        KeyPair master = master(SIGN);
        KeyPair alice = user(master, SIGN_HID, "alice");
        byte[] signature = sign(master, alice.getPrivate(), MESSAGE);
        assertTrue(verify(master, alice.getPublic(), MESSAGE, signature));
        // A changed message, and a different identity under the same master, must both fail.
        assertFalse(verify(master, alice.getPublic(), id("massage"), signature));
        assertFalse(verify(master, user(master, SIGN_HID, "bob").getPublic(), MESSAGE, signature));
    }

    @Test
    public void cipherRoundTripsInBothModes() throws Exception {
        KeyPair master = master(ENC);
        KeyPair alice = user(master, ENC_HID, "alice");
        // Modes 0 and 1 both round-trip with the same user pair.
        for (int encMode : new int[] { 0, 1 }) {
            byte[] ciphertext = encrypt(master, alice.getPublic(), encMode, MESSAGE);
            assertArrayEquals(MESSAGE, decrypt(alice.getPrivate(), encMode, ciphertext));
        }
        KeyPair stored = generate("SM9-Master", new SM9MasterKeyAlgorithmParameterSpec(2, ENC));
        KeyPair user2 = generate("SM9-User", new SM9UserKeyAlgorithmParameterSpec(2, ENC, id("user2")));
        // Stored master 2 with stored user key 2 round-trips in mode 1.
        assertArrayEquals(MESSAGE, decrypt(user2.getPrivate(), 1, encrypt(stored, user2.getPublic(), 1, MESSAGE)));
    }

    @Test
    public void cipherKeepsItsInputWhenTheOutputBufferIsTooSmall() throws Exception {
        KeyPair master = master(ENC);
        KeyPair alice = user(master, ENC_HID, "alice");
        byte[] ciphertext = encrypt(master, alice.getPublic(), 0, MESSAGE);
        Cipher cipher = Cipher.getInstance("SM9", PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, alice.getPrivate(), new SM9AlgorithmParameterSpec(0));
        // update buffers the whole ciphertext; doFinal then writes the plaintext.
        cipher.update(ciphertext);
        // A 1-byte buffer is too small, and the cipher must keep the buffered ciphertext rather
        // than reset.
        assertThrows(ShortBufferException.class, () -> cipher.doFinal(new byte[1], 0));
        byte[] out = new byte[ciphertext.length];
        // So the retry with a large enough buffer still returns the 7 bytes of "message".
        assertEquals(MESSAGE.length, cipher.doFinal(out, 0));
        assertArrayEquals(MESSAGE, Arrays.copyOf(out, MESSAGE.length));
    }

    @Test
    public void privateKeysPrintNoPrivateValues() throws Exception {
        for (int type : new int[] { SIGN, ENC }) {
            KeyPair master = master(type);
            JCESM9MasterPrivateKey masterKey = (JCESM9MasterPrivateKey) master.getPrivate();
            // toString must not contain the hex of the master secret s or of the user secret x,
            // though it does show the identity.
            assertFalse(masterKey.toString().contains(Hex.toHexString(masterKey.getParameters().getS())));
            JCESM9UserPrivateKey userKey = (JCESM9UserPrivateKey) user(master, type == SIGN ? SIGN_HID : ENC_HID,
                    "alice").getPrivate();
            assertFalse(userKey.toString().contains(Hex.toHexString(userKey.getParameters().getX())));
            assertTrue(userKey.toString().contains(Hex.toHexString(id("alice"))));
        }
    }

    @Test
    public void signatureNeedsItsParameterSpecFirstAndSignKeys() throws Exception {
        KeyPair master = master(SIGN);
        KeyPair alice = user(master, SIGN_HID, "alice");
        KeyPair encUser = user(master(ENC), ENC_HID, "alice");
        Signature signature = Signature.getInstance("SM9", PROVIDER);
        // initSign before setParameter is refused.
        assertThrows(InvalidKeyException.class, () -> signature.initSign(alice.getPrivate()));
        signature.setParameter(new SM9AlgorithmParameterSpec((JCESM9MasterPublicKey) master.getPublic()));
        // verification also needs the hid
        assertThrows(InvalidKeyException.class, () -> signature.initVerify(alice.getPublic()));
        // A user key of the encryption type is refused for signing.
        assertThrows(InvalidKeyException.class, () -> signature.initSign(encUser.getPrivate()));
    }

    @Test
    public void cipherNeedsItsParameterSpecAndEncryptionKeys() throws Exception {
        KeyPair master = master(ENC);
        KeyPair alice = user(master, ENC_HID, "alice");
        KeyPair signMaster = master(SIGN);
        Key signUser = user(signMaster, SIGN_HID, "alice").getPublic();
        Cipher cipher = Cipher.getInstance("SM9", PROVIDER);
        // A null spec fails with IllegalArgumentException rather than InvalidKeyException.
        assertThrows(IllegalArgumentException.class,
                () -> cipher.init(Cipher.DECRYPT_MODE, alice.getPrivate(), (AlgorithmParameterSpec) null));
        // encryption also needs the master public key and the hid
        assertThrows(InvalidKeyException.class,
                () -> cipher.init(Cipher.ENCRYPT_MODE, alice.getPublic(), new SM9AlgorithmParameterSpec(0)));
        SM9AlgorithmParameterSpec spec = new SM9AlgorithmParameterSpec(
                (JCESM9MasterPublicKey) master.getPublic(), ENC_HID, 0);
        // A signing-type user public key is refused for encryption.
        assertThrows(InvalidKeyException.class, () -> cipher.init(Cipher.ENCRYPT_MODE, signUser, spec));
        // The spec constructor itself rejects a signing master public key given with an encryption
        // hid and mode.
        assertThrows(IllegalArgumentException.class,
                () -> new SM9AlgorithmParameterSpec((JCESM9MasterPublicKey) signMaster.getPublic(), ENC_HID, 0));
    }
}
