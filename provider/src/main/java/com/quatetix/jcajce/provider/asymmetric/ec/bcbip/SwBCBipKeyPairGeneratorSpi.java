/*
 * Generates key pairs for BIP-derived keys held in the HSM. initialize validates a
 * SwBCBipAlgorithmParameterSpec and stores it. generateKeyPair then asks the device for the
 * derived public key at that index, chain and key path, and pairs it with a private key object
 * that only references the HSM key. The two nested subclasses fix the algorithm name, which
 * selects both the allowed chains and how the public key is built.
 * initialize(AlgorithmParameterSpec) must run before generateKeyPair, and both keySize forms
 * throw.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey_Bip;
import com.quatetix.util.Arrays;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class SwBCBipKeyPairGeneratorSpi extends KeyPairGenerator {

    /**
     * Set by initialize and shared by every later generateKeyPair call; both keys of each pair are
     * built from this same instance.
     */
    private SwBCBipAlgorithmParameterSpec params;

    public static class ECDSABip extends SwBCBipKeyPairGeneratorSpi {
        public ECDSABip() {
            super("ECDSABip");
        }
    }

    public static class Ed25519Bip extends SwBCBipKeyPairGeneratorSpi {
        public Ed25519Bip() {
            super("Ed25519Bip");
        }
    }

    protected SwBCBipKeyPairGeneratorSpi(String algorithm) {
        super(algorithm);
    }

    @Override
    public KeyPair generateKeyPair() {
        ISDSCrypto device = null;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        byte[] data;
        try {
            // The device derives the public key from the stored key index, chain and UTF-8 key
            // path; no PIN is passed here.
            data = device.getECDSAPublicKey_BC_Bip_Ex(
                    params.getHsmKeyParameter().getsIndex(),
                    params.getChain(),
                    params.getKeyPath().getBytes(StandardCharsets.UTF_8));
        } catch(Exception e) {
            throw new RuntimeCryptoException("Get publicKey error", e);
        }
        ECDSArefPublicKey publicKey;
        // Chains 4 and above are decoded with the BIP variant of the public key structure and
        // lower chains with the plain one; the device output must match that structure's size
        // exactly.
        if (params.getChain() >= 4) {
            publicKey = new ECDSArefPublicKey_Bip();
        } else {
            publicKey = new ECDSArefPublicKey();
        }
        if (data.length != publicKey.size()) {
            throw new RuntimeCryptoException("Hsm return PublicKey data error , length is not " + publicKey.size()
                    + ", but is " + data.length);
        }
        try {
            publicKey.decode(data);
        } catch (CryptoException e) {
            throw new RuntimeCryptoException("Hsm return PublicKey data error", e);
        }
        if ("ECDSABip".equals(getAlgorithm())) {
            return new KeyPair(
                    new SwBCBipJCEECPublicKey(params, publicKey.getX(), publicKey.getY()),
                    new SwBCBipJCEECPrivateKey("ECDSA-BC-BIP", params));
        } else {
            // For Ed25519, only the last bits/8 bytes of X are kept; for example, if X is 64 bytes
            // and getBits returns 256, bytes 32 to 63 become the 32-byte public key.
            int end = publicKey.getX().length;
            int start = end - publicKey.getBits() / 8;
            byte[] pub = Arrays.copyOfRange(publicKey.getX(), start, end);
            return new KeyPair(
                    new SwBCBipJCEECPublicKey(params, pub),
                    new SwBCBipJCEECPrivateKey("ED25519-BC-BIP", params));
        }
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        this.initialize(params);
    }

    @Override
    public void initialize(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof SwBCBipAlgorithmParameterSpec)) {
            throw new InvalidAlgorithmParameterException("The params must be SwBCBipAlgorithmParameterSpec");
        }
        this.params = (SwBCBipAlgorithmParameterSpec) params;
        int keyIndex = this.params.getHsmKeyParameter().getsIndex();
        String keyPath = this.params.getKeyPath();
        // Accepts 1 through 20000000 inclusive.
        if (keyIndex < 1 || keyIndex > 20000000) {
            throw new InvalidAlgorithmParameterException("The keyIndex should be between 1 and 20000000");
        }
        // Stricter than the spec constructor: the path is trimmed first, so a blank or
        // whitespace-only path is rejected here even though the spec accepted it.
        if (keyPath == null || keyPath.trim().length() == 0 || keyPath.trim().length() > 512) {
            throw new InvalidAlgorithmParameterException("The length of keyPath should be between 1 and 512");
        }
        // Chain rules by algorithm: ECDSABip rejects 3 and Ed25519Bip rejects 1 and 2, while any
        // other non-negative chain passes, including 0 and values above 3.
        if ("ECDSABip".equals(getAlgorithm()) && this.params.getChain() == 3) {
            throw new InvalidAlgorithmParameterException("ECDSABip's chain can not be 3");
        }
        if ("Ed25519Bip".equals(getAlgorithm())
                && (this.params.getChain() == 1 || this.params.getChain() == 2)) {
            throw new InvalidAlgorithmParameterException("Ed25519Bip's chain can not be 1 or 2");
        }
    }

    @Override
    public void initialize(int keySize, SecureRandom random) {
        throw new RuntimeCryptoException("Please call the initialize(AlgorithmParameterSpec params) method");
    }

    @Override
    public void initialize(int keySize) {
        throw new RuntimeCryptoException("Please call the initialize(AlgorithmParameterSpec params) method");
    }
}
