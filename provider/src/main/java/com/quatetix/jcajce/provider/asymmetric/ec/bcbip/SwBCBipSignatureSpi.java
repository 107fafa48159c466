/*
 * Signs and verifies 32-byte inputs with BIP-derived keys held in the HSM. The engine's mode must
 * match the key's chain: 1, 2 or 3 for the fixed subclasses, or a value set through the 'chain'
 * parameter in BCCustomizedBip. Update calls collect bytes in one buffer, and engineSign or
 * engineVerify sends that buffer to the device with the key index, key path and mode. The required
 * order is init, then update, then sign or verify, and each init clears the key of the other kind,
 * so one instance serves one role at a time.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * Signature implementation for ECDSABip / Ed25519Bip.
 */
public class SwBCBipSignatureSpi extends SignatureSpi {

    public static class Ed25519SolanaBip extends SwBCBipSignatureSpi {
        public Ed25519SolanaBip() {
            super(3);
        }
    }

    public static class ECDSABitcoinBip extends SwBCBipSignatureSpi {
        public ECDSABitcoinBip() {
            super(2);
        }
    }

    public static class ECDSAEthereumBip extends SwBCBipSignatureSpi {
        public ECDSAEthereumBip() {
            super(1);
        }
    }

    /**
     * Starts with mode -1, which makes both init methods throw until engineSetParameter("chain",
     * Integer) has set a mode.
     */
    public static class BCCustomizedBip extends SwBCBipSignatureSpi {
        public BCCustomizedBip() {
            super(-1);
        }

        @Override
        public void engineSetParameter(String param, Object value)
                throws InvalidParameterException {
            if (! param.equalsIgnoreCase("chain")) {
                throw new InvalidParameterException("the param should be 'chain'");
            }
            // Only an exact Integer is accepted, and its value is not range-checked here; it is
            // compared with the key's chain later in checkKeyMatchMod.
            if (! value.getClass().equals(Integer.class)) {
                throw new InvalidParameterException("the value should be 'Integer'");
            }
            this.setMod((Integer) value);
        }
    }


    private SwBCBipJCEECPublicKey publicKey;
    private SwBCBipJCEECPrivateKey privateKey;
    private ByteArrayOutputStream outputStream;
    /**
     * Mode sent to the device with every sign and verify call; -1 means no mode has been chosen
     * yet.
     */
    private int mod = -1;

    public SwBCBipSignatureSpi(int mod) {
        this.outputStream = new ByteArrayOutputStream();
        this.mod = mod;
    }

    protected void setMod(int mod) {
        this.mod = mod;
    }

    @Override
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineGetParameter unsupported");
    }

    @Override
    protected void engineSetParameter(String param, Object value)
            throws InvalidParameterException {
        // The base engine accepts no parameters; only BCCustomizedBip overrides this method to
        // accept 'chain'.
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (privateKey == null) {
            throw new InvalidKeyException("Key is null.");
        }
        if (! (privateKey instanceof SwBCBipJCEECPrivateKey)) {
            throw new InvalidKeyException("Key should be instanceof SwBCBipJCEECPrivateKey");
        }
        if (mod == -1) {
            throw new InvalidKeyException("Please SetParameter first");
        }
        this.privateKey = (SwBCBipJCEECPrivateKey) privateKey;
        checkKeyMatchMod(this.privateKey.getMod());
        this.publicKey = null;
        // Drops data left from an earlier operation. engineSign and engineVerify also reset the
        // buffer once they have read it.
        this.outputStream.reset();
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (publicKey == null) {
            throw new InvalidKeyException("Key is null.");
        }
        if (! (publicKey instanceof SwBCBipJCEECPublicKey)) {
            throw new InvalidKeyException("Key should be instanceof SwBCBipJCEECPublicKey");
        }
        if (mod == -1) {
            throw new InvalidKeyException("Please SetParameter first");
        }
        this.publicKey = (SwBCBipJCEECPublicKey) publicKey;
        checkKeyMatchMod(this.publicKey.getMod());
        this.privateKey = null;
        this.outputStream.reset();
    }

    @Override
    protected void engineUpdate(byte input) throws SignatureException {
        outputStream.write(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int length)
            throws SignatureException {
        outputStream.write(input, offset, length);

    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        if (privateKey == null) {
            throw new IllegalStateException("ECDSA sign engine not initialised");
        }
        // The buffer is reset before the length check, so a rejected call leaves no data behind
        // for the next one.
        byte[] data = this.outputStream.toByteArray();
        this.outputStream.reset();
        // The bytes from all updates together must total exactly 32; for example, two updates of
        // 16 bytes each pass, while a single update of 33 bytes fails.
        if (data.length != 32) {
            throw new SignatureException("The length of data should be 32");
        }

        /* 默认引擎使用的设备方式 */
        ISDSCrypto device = null;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        String pin = privateKey.getPin();
        int keyIndex = privateKey.getKeyIndex();
        String keyPathString = privateKey.getKeyPath();
        byte[] sign = null;
        try {
            // The engine mode is sent, not the key's chain, so a Bitcoin engine (2) holding a
            // chain-1 key signs with mode 2; the key path and PIN go as UTF-8 bytes.
            sign = device.ecdsaSign_BC_Bip(keyIndex, keyPathString.getBytes("UTF-8"), mod , pin.getBytes("UTF-8"), data);
        } catch (Exception e) {
            throw new SignatureException("Fail to sign ", e);
        }
        return sign;
    }

    @Override
    protected boolean engineVerify(byte[] signature) throws SignatureException {
        if (publicKey == null) {
            throw new IllegalStateException("ECDSA sign engine not initialised");
        }
        byte[] data = this.outputStream.toByteArray();
        this.outputStream.reset();
        if (data.length != 32) {
            throw new SignatureException("The length of data should be 32");
        }
        if (signature == null) {
            throw new SignatureException("The signature data should not be null");
        }

        // Signature length depends on the mode: 65 bytes for mode 1, 64 for modes 2 and 3, and no
        // length check for any other mode set through BCCustomizedBip.
        if (mod == 1 && (signature.length != 65)) {
            throw new SignatureException("The length of signature data should not be 65");
        }

        if ((mod == 2 || mod == 3) && (signature.length != 64)) {
            throw new SignatureException("The length of signature data should not be 64");
        }
        /* 默认引擎使用的设备方式 */
        ISDSCrypto device = null;
        // A device handle is fetched on every call rather than kept in the engine.
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        int keyIndex = publicKey.getKeyIndex();
        String keyPathString = publicKey.getKeyPath();
        boolean result = false;
        try {
            // Verification needs no PIN: the device receives the index, path, mode, the 32 bytes
            // and the signature, and any exception it throws becomes a SignatureException.
            result = device.ecdsaVerify_BC_Bip(keyIndex, keyPathString.getBytes("UTF-8"), mod, data, signature);
        } catch (Exception e) {
            throw new SignatureException("Fail to Verify ", e);
        }
        return result;
    }

    /**
     * The Bitcoin engine (2) also accepts keys of mod 1; every other pairing must match exactly.
     * Used for both private and public keys.
     */
    private void checkKeyMatchMod(int keyMod) throws InvalidKeyException {

        // For example, an engine of mode 2 with a chain-1 key returns here, while an engine of
        // mode 1 with a chain-2 key falls through to the exception below.
        if (this.mod == 2 && keyMod == 1) {
            return;
        }
        if (this.mod != keyMod) {
            throw new InvalidKeyException("The key's mod should be equals signature's mod");
        }
    }

}
