/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;

/**
 * The device API. A key is either held by the device, named by key index and key type, or sent
 * with the call. hsmIP names a device of a cluster; null means the default device.
 */
public interface ISDSCrypto {
    /**
     * One status per key slot of the kind (1 symmetric, 3 SM2, 4 RSA, 11 and 13 SM9 sign and
     * encryption user keys): above 0 where the slot holds a key.
     */
    int[] getKeyStatus(int keyKind) throws CryptoException;

    boolean isKeyExisting(int keyIndex, int keyKind) throws CryptoException;

    // Key pairs: new ones, and the public keys of held ones.

    DSArefKeyPair generateDSAKeyPair(int bits) throws CryptoException;

    IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType) throws CryptoException;

    /** curveType: 524289 NIST P, 524290 NIST K, 524291 NIST B, 524295 WAPI, 524296 secp256k1. */
    ECDSArefKeyPair generateECDSAKeyPair(int bits, int curveType) throws CryptoException;

    ECDSArefKeyPair generateECDSAKeyPair(int bits, int curveType, String hsmIP) throws CryptoException;

    ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException;

    ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException;

    EdDSArefKeyPair generateEdDSAKeyPair(int bits, int curveType) throws CryptoException;

    EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType) throws CryptoException;

    RSArefKeyPair generateRSAKeyPair(int bits) throws CryptoException;

    RSArefKeyPair generateRSAKeyPair(int bits, int exponent) throws CryptoException;

    RSArefKeyPair generateRSAKeyPair(int bits, String hsmIP) throws CryptoException;

    IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyType) throws CryptoException;

    IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException;

    SM2refKeyPair generateSM2KeyPair(int bits) throws CryptoException;

    SM2refKeyPair generateSM2KeyPair(int bits, String hsmIP) throws CryptoException;

    SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws CryptoException;

    SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException;

    // Signatures over the data as given (a digest: nothing is hashed here).

    DSArefSignature dsaSign(IDSArefPrivateKey key, byte[] data, String hsmIP) throws CryptoException;

    DSArefSignature dsaSign(int keyIndex, int keyType, byte[] data, String hsmIP) throws CryptoException;

    boolean dsaVerify(IDSArefPublicKey key, byte[] data, DSArefSignature signature, String hsmIP)
            throws CryptoException;

    boolean dsaVerify(int keyIndex, int keyType, byte[] data, DSArefSignature signature, String hsmIP)
            throws CryptoException;

    ECDSArefSignature ecdsaSign(ECDSArefPrivateKey key, byte[] data, String hsmIP) throws CryptoException;

    ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] data, String hsmIP) throws CryptoException;

    boolean ecdsaVerify(ECDSArefPublicKey key, byte[] data, ECDSArefSignature signature, String hsmIP)
            throws CryptoException;

    boolean ecdsaVerify(int keyIndex, int keyType, byte[] data, ECDSArefSignature signature, String hsmIP)
            throws CryptoException;

    /** Ed25519 over the whole message. */
    EdDSArefSignature eddsaSign(EdDSArefPrivateKey key, byte[] data, String hsmIP) throws CryptoException;

    EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] data, String hsmIP) throws CryptoException;

    boolean eddsaVerify(EdDSArefPublicKey key, byte[] data, EdDSArefSignature signature, String hsmIP)
            throws CryptoException;

    boolean eddsaVerify(int keyIndex, int keyType, byte[] data, EdDSArefSignature signature, String hsmIP)
            throws CryptoException;

    /** SM2 over the 32-byte value e. */
    SM2refSignature sm2Sign(SM2refPrivateKey key, byte[] data, String hsmIP) throws CryptoException;

    SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] data, String hsmIP) throws CryptoException;

    boolean sm2Verify(SM2refPublicKey key, byte[] data, SM2refSignature signature, String hsmIP)
            throws CryptoException;

    boolean sm2Verify(int keyIndex, int keyType, byte[] data, SM2refSignature signature, String hsmIP)
            throws CryptoException;

    // Blockchain signatures over a 32-byte hash. mode 1 (Ethereum): secp256k1 r || s || v, 65 bytes;
    // mode 2 (Bitcoin): secp256k1 r || s, 64 bytes; mode 3 (Solana): Ed25519, 64 bytes.

    byte[] ecdsaSign_BC(ECDSArefPrivateKey key, int mode, byte[] data) throws CryptoException;

    byte[] ecdsaSign_BC(int keyIndex, int keyType, int mode, byte[] pin, byte[] data) throws CryptoException;

    boolean ecdsaVerify_BC(ECDSArefPublicKey key, int mode, byte[] data, byte[] signature) throws CryptoException;

    boolean ecdsaVerify_BC(int keyIndex, int keyType, int mode, byte[] data, byte[] signature)
            throws CryptoException;

    /**
     * The encoded public key derived from the key at sIndex along path: an ECDSArefPublicKey, or for
     * chain 4 and up an ECDSArefPublicKey_Bip. Chain 3 gives an Ed25519 key at the end of X.
     */
    byte[] getECDSAPublicKey_BC_Bip_Ex(int sIndex, int chain, byte[] path) throws CryptoException;

    byte[] ecdsaSign_BC_Bip(int sIndex, byte[] path, int mode, byte[] pin, byte[] data) throws CryptoException;

    boolean ecdsaVerify_BC_Bip(int sIndex, byte[] path, int mode, byte[] data, byte[] signature)
            throws CryptoException;

    // SM2 encryption, ECDH and MACs.

    SM2refCipher sm2Encrypt(SM2refPublicKey key, byte[] data) throws CryptoException;

    SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] data) throws CryptoException;

    byte[] sm2Decrypt(SM2refPrivateKey key, SM2refCipher cipher) throws CryptoException;

    byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher cipher) throws CryptoException;

    /** The x coordinate of the shared point; the keys are encoded ECDSAref structures. */
    byte[] ecdhAgreement(int keyIndex, int keyType, byte[] publicKey) throws CryptoException;

    byte[] ecdhAgreement(byte[] privateKey, byte[] publicKey) throws CryptoException;

    /** algId: 1 SM3, 2 SHA-1, 4 SHA-256, 8 SHA-512, 16 SHA-384, 32 SHA-224, 128 MD5. */
    byte[] generateHMAC(int algId, int keyIndex, byte[] data) throws CryptoException;

    byte[] generateHMAC(int algId, byte[] key, byte[] data) throws CryptoException;

    /** algId: 0x04C0 AES, 0x08C0 DESede, 0x20C0 SM4. */
    byte[] generateCMAC(int algId, int keyIndex, byte[] data) throws CryptoException;

    byte[] generateCMAC(int algId, byte[] key, byte[] data) throws CryptoException;

    // Symmetric ciphers. algId = family | mode: families 0x01xx SM1, 0x02xx SSF33, 0x04xx AES,
    // 0x08xx DESede, 0x20xx SM4, 0x80xx SM7; modes 0x01 ECB, 0x02 CBC, 0x04 CFB, 0x08 OFB, 0x20 CTR,
    // 0x40 GCM; 0x04A0 is SM4 CCM. ECB and CBC data must be whole blocks. The key is a symmetric
    // slot, a labelled device key or the key bytes.

    byte[] encrypt(int algId, int keyIndex, byte[] iv, byte[] data, String hsmIP) throws CryptoException;

    byte[] encrypt(int algId, String keyLabel, byte[] iv, byte[] data) throws CryptoException;

    byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] data, String hsmIP) throws CryptoException;

    byte[] decrypt(int algId, int keyIndex, byte[] iv, byte[] data, String hsmIP) throws CryptoException;

    byte[] decrypt(int algId, String keyLabel, byte[] iv, byte[] data) throws CryptoException;

    byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] data, String hsmIP) throws CryptoException;

    /** GCM and CCM with additional data: the ciphertext followed by a 16-byte tag. */
    byte[] encrypt_add(int algId, int keyIndex, byte[] iv, byte[] data, byte[] aad, String hsmIP)
            throws CryptoException;

    byte[] encrypt_add(int algId, String keyLabel, byte[] iv, byte[] data, byte[] aad) throws CryptoException;

    byte[] encrypt_add(int algId, byte[] key, byte[] iv, byte[] data, byte[] aad, String hsmIP)
            throws CryptoException;

    byte[] decrypt_add(int algId, int keyIndex, byte[] iv, byte[] data, byte[] aad, String hsmIP)
            throws CryptoException;

    byte[] decrypt_add(int algId, String keyLabel, byte[] iv, byte[] data, byte[] aad) throws CryptoException;

    byte[] decrypt_add(int algId, byte[] key, byte[] iv, byte[] data, byte[] aad, String hsmIP)
            throws CryptoException;

    // SM9: master keys, user keys derived from a master, signatures and encryption.

    SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int bits, String hsmIP) throws CryptoException;

    SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int bits, String hsmIP) throws CryptoException;

    SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException;

    byte[] getSM9SignMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException;

    SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException;

    byte[] getSM9EncMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException;

    SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int masterKeyIndex, byte hid, byte[] userId,
            String hsmIP) throws CryptoException;

    SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey masterKey, byte hid,
            byte[] userId, String hsmIP) throws CryptoException;

    SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int masterKeyIndex, byte hid, byte[] userId,
            String hsmIP) throws CryptoException;

    SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey masterKey, byte hid,
            byte[] userId, String hsmIP) throws CryptoException;

    SM9refSignature sm9Sign(int userKeyIndex, SM9refSignMasterPublicKey masterPublicKey, byte[] data, String hsmIP)
            throws CryptoException;

    SM9refSignature sm9Sign(int userKeyIndex, SM9refSignMasterPublicKey masterPublicKey, byte[] pairG,
            byte[] data, String hsmIP) throws CryptoException;

    SM9refSignature sm9Sign(SM9refSignUserPrivateKey userKey, SM9refSignMasterPublicKey masterPublicKey,
            byte[] data, String hsmIP) throws CryptoException;

    SM9refSignature sm9Sign(SM9refSignUserPrivateKey userKey, SM9refSignMasterPublicKey masterPublicKey,
            byte[] pairG, byte[] data, String hsmIP) throws CryptoException;

    boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey masterPublicKey, byte[] data,
            SM9refSignature signature, String hsmIP) throws CryptoException;

    boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey masterPublicKey, byte[] pairG,
            byte[] data, SM9refSignature signature, String hsmIP) throws CryptoException;

    byte[] sm9Encrypt(byte hid, byte[] userId, SM9refEncMasterPublicKey masterPublicKey, int encMode, byte[] data,
            String hsmIP) throws CryptoException;

    byte[] sm9Decrypt(int userKeyIndex, byte[] userId, int encMode, byte[] data, String hsmIP) throws CryptoException;

    byte[] sm9Decrypt(SM9refEncUserPrivateKey userKey, byte[] userId, int encMode, byte[] data, String hsmIP)
            throws CryptoException;
}
