/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.hsm.saf;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;

import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.util.Arrays;

/**
 * SAF over the device's symmetric key slots. The working key is the slot key at keyIndex, or
 * keyCipher deciphered under the slot 1 key; a factor diversifies it by encrypting the factor
 * (zero-padded or cut to 16 bytes) under it in ECB mode.
 */
public class SAFCrypto implements SAFAPI {
    private static final SAFCrypto INSTANCE = new SAFCrypto();
    /** Device algorithm families by SAF algId: 1 DESede, 2 SM4, 3 SM1, 4 AES. */
    private static final int[] FAMILIES = { 0, 0x0800, 0x2000, 0x0100, 0x0400 };

    public static SAFCrypto getInstance() {
        return INSTANCE;
    }

    public SAFResult SAF_Encrypt(int algId, int uiMode, String keyType, int keyIndex, int cipherType, byte[] keyCipher,
            byte[] factor, int padType, byte[] iv, byte[] data) throws SAFException {
        return run(true, algId, uiMode, keyIndex, cipherType, keyCipher, factor, padType, iv, data);
    }

    public SAFResult SAF_Decrypt(int algId, int uiMode, String keyType, int keyIndex, int cipherType, byte[] keyCipher,
            byte[] factor, int padType, byte[] iv, byte[] data) throws SAFException {
        return run(false, algId, uiMode, keyIndex, cipherType, keyCipher, factor, padType, iv, data);
    }

    private SAFResult run(boolean encrypt, int algId, int uiMode, int keyIndex, int cipherType, byte[] keyCipher,
            byte[] factor, int padType, byte[] iv, byte[] data) throws SAFException {
        try {
            ISDSCrypto device = SwxaDeviceFactory.getInstance();
            int family = FAMILIES[algId];
            int blockSize = family == 0x0800 ? 8 : 16;
            byte[] key = keyIndex > 0 ? null
                    : device.decrypt(cipherType == 1 ? 0x0801 : 0x2001, 1, null, keyCipher, null);
            if (factor != null) {
                byte[] block = Arrays.copyOf(factor, 16);
                key = key == null ? device.encrypt(family | 1, keyIndex, null, block, null)
                        : device.encrypt(family | 1, key, null, block, null);
            }
            int mode = family | uiMode;
            if (encrypt) {
                if (padType == 3) {
                    byte[] padded = Arrays.copyOf(data, (data.length / blockSize + 1) * blockSize);
                    new PKCS7Padding().addPadding(padded, data.length);
                    data = padded;
                }
                return new SAFResult(0, key == null ? device.encrypt(mode, keyIndex, iv, data, null)
                        : device.encrypt(mode, key, iv, data, null));
            }
            byte[] out = key == null ? device.decrypt(mode, keyIndex, iv, data, null)
                    : device.decrypt(mode, key, iv, data, null);
            if (padType == 3) {
                out = Arrays.copyOf(out, out.length - new PKCS7Padding().padCount(out));
            }
            return new SAFResult(0, out);
        } catch (Exception e) {
            throw new SAFException("SAF " + (encrypt ? "encryption" : "decryption") + " failed", e);
        }
    }
}
