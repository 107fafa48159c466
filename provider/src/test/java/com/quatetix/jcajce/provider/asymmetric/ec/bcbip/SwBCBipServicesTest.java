/*
 * Tests the derived-key services. The ECDSABip and Ed25519Bip generators take a
 * SwBCBipAlgorithmParameterSpec made of a slot, a derivation path, a string and a chain value. The
 * matching signature services (ECDSAEthereumBip, ECDSABitcoinBip, Ed25519SolanaBip and
 * BCCustomizedBip) sign a 32-byte input. Derivation is deterministic: equal paths give equal
 * public keys and different paths give different keys. The chain value is recorded on the key, is
 * checked against the signature service when a key is initialised, and for BCCustomizedBip comes
 * from a "chain" parameter that must be set before init.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.jce.provider.SwxaProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Signature;

import org.junit.Test;

public class SwBCBipServicesTest {
    private static final Provider PROVIDER = new SwxaProvider();
    private static final byte[] HASH = new byte[32];

    private static KeyPair generate(String algorithm, String path, int chain) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, PROVIDER);
        generator.initialize(new SwBCBipAlgorithmParameterSpec(1, path, "1234", chain));
        return generator.generateKeyPair();
    }

    private static Signature signature(String algorithm, int chain) throws Exception {
        Signature signature = Signature.getInstance(algorithm, PROVIDER);
        // Only BCCustomizedBip is given the chain parameter; the other services are used without
        // it.
        if (algorithm.equals("BCCustomizedBip")) {
            signature.setParameter("chain", chain);
        }
        return signature;
    }

    @Test
    public void samePathSameKeyOtherPathOtherKey() throws Exception {
        // Public keys are compared through their encodings, byte by byte.
        byte[] key = generate("ECDSABip", "m/44'/60'/0'/0/0", 1).getPublic().getEncoded();
        assertArrayEquals(key, generate("ECDSABip", "m/44'/60'/0'/0/0", 1).getPublic().getEncoded());
        assertFalse(java.util.Arrays.equals(key, generate("ECDSABip", "m/44'/60'/0'/0/1", 1).getPublic().getEncoded()));
        SwBCBipJCEECPublicKey ed25519 = (SwBCBipJCEECPublicKey) generate("Ed25519Bip", "m/44'/501'/0'", 3).getPublic();
        assertEquals(32, ed25519.getData().length);
        // The chain value given at generation comes back as getMod.
        assertEquals(3, ed25519.getMod());
    }

    @Test
    public void derivedKeysSignAndVerify() throws Exception {
        String[] algorithms = { "ECDSAEthereumBip", "ECDSABitcoinBip", "Ed25519SolanaBip", "BCCustomizedBip" };
        String[] generators = { "ECDSABip", "ECDSABip", "Ed25519Bip", "ECDSABip" };
        // Expected lengths run in step with algorithms: 65 bytes for ECDSAEthereumBip and 64 for
        // the rest.
        int[] lengths = { 65, 64, 64, 64 };
        for (int i = 0; i < algorithms.length; i++) {
            // Pair i is derived at path m/44'/0'/i with chain i + 1; for example, i = 3 gives
            // m/44'/0'/3 with chain 4 for BCCustomizedBip, and the signature objects use the same
            // chain.
            KeyPair pair = generate(generators[i], "m/44'/0'/" + i, i + 1);
            Signature signer = signature(algorithms[i], i + 1);
            signer.initSign(pair.getPrivate());
            signer.update(HASH);
            byte[] signature = signer.sign();
            assertEquals(algorithms[i], lengths[i], signature.length);
            Signature verifier = signature(algorithms[i], i + 1);
            verifier.initVerify(pair.getPublic());
            verifier.update(HASH);
            assertTrue(algorithms[i], verifier.verify(signature));
            // A key from another path must not verify the signature, which shows the two derived
            // keys differ.
            verifier.initVerify(generate(generators[i], "m/44'/0'/9", i + 1).getPublic());
            verifier.update(HASH);
            assertFalse(algorithms[i], verifier.verify(signature));
        }
    }

    @Test
    public void oneSignatureObjectSignsAndVerifiesTwice() throws Exception {
        KeyPair pair = generate("ECDSABip", "m/44'/0'/0'/0/0", 2);
        Signature signer = signature("ECDSABitcoinBip", 2);
        signer.initSign(pair.getPrivate());
        Signature verifier = signature("ECDSABitcoinBip", 2);
        verifier.initVerify(pair.getPublic());
        // Two rounds with digests whose first byte is 1 and then 2, on the same signer and
        // verifier.
        for (byte hash = 1; hash <= 2; hash++) {
            byte[] digest = new byte[32];
            digest[0] = hash;
            signer.update(digest);
            byte[] signature = signer.sign();
            verifier.update(digest);
            assertTrue(verifier.verify(signature));
        }
    }

    @Test
    public void keyChainMustMatchTheMode() throws Exception {
        KeyPair ethereum = generate("ECDSABip", "m/0", 1);
        // A chain-1 private key is accepted for signing by ECDSABitcoinBip set to chain 2; no
        // exception is expected here.
        signature("ECDSABitcoinBip", 2).initSign(ethereum.getPrivate());
        // Each row names a service and the chain of a generated public key that its initVerify
        // must refuse; for example, ECDSAEthereumBip refuses a chain-2 key.
        String[][] refused = { { "ECDSAEthereumBip", "2" }, { "Ed25519SolanaBip", "1" }, { "BCCustomizedBip", "4" } };
        for (String[] pair : refused) {
            try {
                signature(pair[0], 2).initVerify(generate("ECDSABip", "m/0", Integer.parseInt(pair[1])).getPublic());
                fail(pair[0]);
            } catch (InvalidKeyException expected) {
            }
        }
        try {
            // Without a chain parameter, BCCustomizedBip refuses the key at initSign.
            Signature.getInstance("BCCustomizedBip", PROVIDER).initSign(ethereum.getPrivate());
            fail("no chain set");
        } catch (InvalidKeyException expected) {
        }
        // ECDSABip refuses chain 3 and Ed25519Bip refuses chain 2, each with
        // InvalidAlgorithmParameterException, thrown either by initialize or by generation.
        String[][] generators = { { "ECDSABip", "3" }, { "Ed25519Bip", "2" } };
        for (String[] generator : generators) {
            try {
                generate(generator[0], "m/0", Integer.parseInt(generator[1]));
                fail(generator[0]);
            } catch (InvalidAlgorithmParameterException expected) {
            }
        }
    }
}
