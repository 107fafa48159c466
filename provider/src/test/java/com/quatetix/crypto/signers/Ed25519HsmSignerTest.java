/*
 * Tests Ed25519 keys from Ed25519HsmKeyPairGenerator signed on the device through
 * Ed25519HSMSigner. A pair comes from one of three inputs: a SecureRandom with strength 256 makes
 * a new pair with key index 0, a strength with a value in its upper 16 bits gives a key the device
 * holds (3 << 16 gives index 2, type 1), and the generator made with true takes an HsmKeyParameter
 * and refuses a new pair. Each signature is checked both by the device signer and by the software
 * Ed25519Signer on the encoded public key.
 */
package com.quatetix.crypto.signers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.generators.Ed25519HsmKeyPairGenerator;
import com.quatetix.crypto.params.Ed25519PrivateKeyParameters;
import com.quatetix.crypto.params.Ed25519PublicKeyParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.junit.Test;

public class Ed25519HsmSignerTest {
    private static final byte[] MESSAGE = "an Ed25519 message".getBytes(StandardCharsets.UTF_8);

    private static AsymmetricCipherKeyPair generate(Ed25519HsmKeyPairGenerator generator, KeyGenerationParameters params) {
        generator.init(params);
        return generator.generateKeyPair();
    }

    /**
     * Signs MESSAGE once with the pair's private key on a fresh signer.
     */
    private static byte[] hsmSign(AsymmetricCipherKeyPair pair) {
        Ed25519HSMSigner signer = new Ed25519HSMSigner();
        signer.init(true, pair.getPrivate());
        signer.update(MESSAGE, 0, MESSAGE.length);
        return signer.generateSignature();
    }

    /** Both the HSM and Bouncy Castle's verifier must accept the signature on the same public key. */
    private static void assertVerifies(AsymmetricCipherKeyPair pair, byte[] signature) {
        Ed25519HSMSigner hsm = new Ed25519HSMSigner();
        hsm.init(false, pair.getPublic());
        hsm.update(MESSAGE, 0, MESSAGE.length);
        assertTrue(hsm.verifySignature(signature));
        Ed25519Signer software = new Ed25519Signer();
        // The software verifier gets a new public key built from the 32 encoded bytes, so only the
        // key bytes are shared with the device side.
        software.init(false, new Ed25519PublicKeyParameters(((Ed25519PublicKeyParameters) pair.getPublic()).getEncoded(), 0));
        software.update(MESSAGE, 0, MESSAGE.length);
        assertTrue(software.verifySignature(signature));
    }

    @Test
    public void newPairSignsOnTheHsm() {
        AsymmetricCipherKeyPair pair = generate(new Ed25519HsmKeyPairGenerator(),
                new KeyGenerationParameters(new SecureRandom(), 256));
        assertEquals(0, ((Ed25519PrivateKeyParameters) pair.getPrivate()).getKeyIndex());
        assertVerifies(pair, hsmSign(pair));
    }

    @Test
    public void slotKeyByPackedStrengthSignsOnTheHsm() {
        // 3 << 16 is 196608 with a null random; the asserts below show it gives index 2 and key
        // type 1.
        AsymmetricCipherKeyPair pair = generate(new Ed25519HsmKeyPairGenerator(), new KeyGenerationParameters(null, 3 << 16));
        Ed25519PrivateKeyParameters privateKey = (Ed25519PrivateKeyParameters) pair.getPrivate();
        assertTrue(privateKey.isPrivate());
        assertEquals(2, privateKey.getKeyIndex());
        assertEquals(1, privateKey.getKeyType());
        assertFalse(pair.getPublic().isPrivate());
        byte[] signature = hsmSign(pair);
        assertVerifies(pair, signature);
        // Flipping the lowest bit of byte 5, inside the first 32-byte half, must make the device
        // reject the signature.
        signature[5] ^= 1;
        Ed25519HSMSigner hsm = new Ed25519HSMSigner();
        hsm.init(false, pair.getPublic());
        hsm.update(MESSAGE, 0, MESSAGE.length);
        assertFalse(hsm.verifySignature(signature));
    }

    @Test
    public void oneVerifierChecksASecondMessage() {
        // Here the upper 16 bits hold 1.
        AsymmetricCipherKeyPair pair = generate(new Ed25519HsmKeyPairGenerator(), new KeyGenerationParameters(null, 1 << 16));
        byte[] signature = hsmSign(pair);
        Ed25519HSMSigner hsm = new Ed25519HSMSigner();
        hsm.init(false, pair.getPublic());
        // The message is fed again after each verification, so verifySignature must leave the
        // signer ready for the next message.
        for (int i = 0; i < 2; i++) {
            hsm.update(MESSAGE, 0, MESSAGE.length);
            assertTrue(hsm.verifySignature(signature));
        }
    }

    @Test
    public void hsmKeyOnlyGeneratorTakesAnHsmKeyParameterAndRefusesANewPair() {
        // A generator built with true takes the HsmKeyParameter for index 2 and the sign key type,
        // and the public key must report index 2.
        AsymmetricCipherKeyPair pair = generate(new Ed25519HsmKeyPairGenerator(true),
                new KeyGenerationParameters(new HsmKeyParameter(2, HsmKeyParameter.KEY_TYPE_SIGN)));
        assertEquals(2, ((Ed25519PublicKeyParameters) pair.getPublic()).getKeyIndex());
        assertVerifies(pair, hsmSign(pair));
        try {
            // A SecureRandom with strength 256 asks for a new pair, which this generator refuses
            // with IllegalStateException.
            generate(new Ed25519HsmKeyPairGenerator(true), new KeyGenerationParameters(new SecureRandom(), 256));
            throw new AssertionError("a new pair was made");
        } catch (IllegalStateException expected) {
            // only the key the HSM holds
        }
    }
}
