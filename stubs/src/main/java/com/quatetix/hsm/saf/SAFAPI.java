/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.hsm.saf;

/**
 * Symmetric encryption with device-held keys (SAF).
 */
public interface SAFAPI {
    /**
     * @param algId      1 DESede, 2 SM4, 3 SM1, 4 AES
     * @param uiMode     1 ECB, 2 CBC
     * @param keyType    the working key's type (ZMK "000", ZPK "001", ZAK "008", ZEK "00A")
     * @param keyIndex   a symmetric key slot, or 0 when keyCipher carries the key
     * @param cipherType how keyCipher is enciphered under the slot 1 key: 1 DESede ECB, 2 SM4 ECB
     * @param keyCipher  the enciphered key, or null
     * @param factor     diversifies the key when not null
     * @param padType    0 none, 3 PKCS#7
     */
    SAFResult SAF_Encrypt(int algId, int uiMode, String keyType, int keyIndex, int cipherType, byte[] keyCipher,
            byte[] factor, int padType, byte[] iv, byte[] data) throws SAFException;

    SAFResult SAF_Decrypt(int algId, int uiMode, String keyType, int keyIndex, int cipherType, byte[] keyCipher,
            byte[] factor, int padType, byte[] iv, byte[] data) throws SAFException;
}
