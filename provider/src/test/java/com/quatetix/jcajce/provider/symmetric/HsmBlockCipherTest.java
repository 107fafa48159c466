/*
 * Tests the provider's block ciphers. Every Cipher name backed by an HsmBlockCipher nested class
 * is run whole and in parts, under raw, slot-index and label keys. Further tests check
 * known-answer vectors for SM4, AES and DESede, tag and AAD checks for GCM and CCM, empty input
 * against SunJCE, that a handed-out IV is unaffected by re-initialisation, padding, and refusal of
 * unsupported modes, paddings, IVs and keys. run is the shared driver: it initialises the cipher,
 * passes AAD, then feeds data in fixed-size parts.
 */
package com.quatetix.jcajce.provider.symmetric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.util.encoders.Hex;

import com.quatetix.crypto.RuntimeCryptoException;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HsmBlockCipherTest {
    /**
     * DATA is 57 bytes (0x00 to 0x38), which is 3 × 16 + 9, so it is not a whole number of 8- or
     * 16-byte blocks.
     */
    private static final byte[] DATA = Hex.decode("009e604a6e419cd6a010ed980eea3d8a101112131415161718191a1b1c1d1e1f"
            + "202122232425262728292a2b2c2d2e2f303132333435363738");
    private static final byte[] AAD = "header".getBytes();
    private static final Provider provider = new SwxaProvider();

    /**
     * The loop sends parts while more than part bytes remain, so doFinal always gets the
     * remainder. For example, 57 bytes in parts of 13 gives four updates of 52 bytes in all, then
     * 5 bytes to doFinal; with part equal to the length the loop never runs.
     */
    private static byte[] run(Cipher cipher, int mode, Key key, IvParameterSpec iv, byte[] data, int part)
            throws Exception {
        cipher.init(mode, key, iv);
        // AAD is passed to every transformation, AEAD or not, so the test expects every class to
        // accept the call.
        cipher.updateAAD(AAD);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int off = 0;
        for (; data.length - off > part; off += part) {
            byte[] output = cipher.update(data, off, part);
            // Cipher.update returns null when the input produces no output yet, for example less
            // than a block.
            if (output != null) {
                out.write(output);
            }
        }
        out.write(cipher.doFinal(data, off, data.length - off));
        return out.toByteArray();
    }

    /**
     * Every Cipher name that HsmBlockCipher.Mappings registers, but the ".HSM" twins and the names ending in "/",
     * which Cipher.getInstance does not take as a transformation.
     */
    @Test
    public void everyCipherNameRoundTripsInPartsWithRawSlotAndLabelKeys() throws Exception {
        // Only Cipher services whose class is nested in HsmBlockCipher are tested, which is what
        // the "$" prefix test selects.
        for (Provider.Service service : provider.getServices()) {
            String name = service.getAlgorithm();
            String className = service.getClassName();
            if (!service.getType().equals("Cipher") || !className.startsWith(HsmBlockCipher.class.getName() + "$")
                    || name.endsWith(".HSM") || name.endsWith("/")) {
                continue;
            }
            // AEAD classes are recognised by the suffix of their class name, and only they are
            // given an explicit IV.
            boolean aead = className.endsWith("GCM") || className.endsWith("CCM");
            // Each name is tried with three key forms: raw key bytes, device slot 2, and the label
            // "blockCipherTest".
            Key[] keys = { new SecretKeySpec(Hex.decode("0123456789abcdeffedcba9876543210"), name),
                    new HsmSecretKeySpec(2, new byte[16], name), new HsmSecretKeySpec("blockCipherTest", new byte[16], name) };
            for (Key key : keys) {
                String message = name + " " + key;
                Cipher cipher = Cipher.getInstance(name, provider);
                IvParameterSpec iv = aead ? new IvParameterSpec(Hex.decode("00112233445566778899aabbccddeeff")) : null;
                byte[] whole = run(cipher, Cipher.ENCRYPT_MODE, key, iv, DATA, DATA.length);
                // Reusing the IV the cipher actually used makes the later runs comparable with the
                // first, even when the cipher chose that IV itself.
                iv = new IvParameterSpec(cipher.getIV());
                // Encrypting in 13-byte parts must give exactly the one-shot output, which shows
                // that state carries correctly across update calls.
                assertArrayEquals(message, whole, run(cipher, Cipher.ENCRYPT_MODE, key, iv, DATA, 13));
                assertArrayEquals(message, DATA, run(cipher, Cipher.DECRYPT_MODE, key, iv, whole, 13));
            }
        }
    }

    private static byte[] encrypt(String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation, provider);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "raw"), iv == null ? null : new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    @Test
    public void publishedAlgorithmsGiveTheirPublishedOutput() throws Exception {
        // GB/T 32907-2016, appendix A.1
        byte[] sm4 = Hex.decode("0123456789abcdeffedcba9876543210");
        // The standard's example enciphers its own key as the plaintext, which is why sm4 is
        // passed twice.
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(encrypt("SM4/ECB/NoPadding", sm4, null, sm4)));
        // FIPS-197, appendix C.1, and SP 800-38A F.2.1 (AES-128 CBC, first block)
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", Hex.toHexString(encrypt("AES/ECB/NoPadding",
                Hex.decode("009e604a6e419cd6a010ed980eea3d8a"), null, Hex.decode("00112233445566778899aabbccddeeff"))));
        assertEquals("7649abac8119b246cee98e9b12e9197d", Hex.toHexString(encrypt("AES/CBC/NoPadding",
                Hex.decode("2b7e151628aed2a6abf7158809cf4f3c"), Hex.decode("009e604a6e419cd6a010ed980eea3d8a"),
                Hex.decode("6bc1bee22e409f96e93d7e117393172a"))));
        // SP 800-67 Rev. 1, appendix B (TDEA ECB)
        assertEquals("a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900", Hex.toHexString(encrypt("DESede/ECB/NoPadding",
                Hex.decode("0123456789abcdef23456789abcdef01456789abcdef0123"), null,
                "The qufck brown fox jump".getBytes())));
    }

    @Test
    public void gcmAndCcmAuthenticateTheirAad() throws Exception {
        // The GCM specification's test case 4 (AES-128, 96-bit IV, AAD)
        SecretKeySpec key = new SecretKeySpec(Hex.decode("fe0dadcfc4cf3d2770a194efec452de2"), "AES");
        // The tag is 128 bits and the nonce is 12 bytes.
        GCMParameterSpec spec = new GCMParameterSpec(128, Hex.decode("cafebabefacedbaddecaf888"));
        byte[] aad = Hex.decode("feedfacedeadbeeffeedfacedeadbeefabaddad2");
        byte[] plain = Hex.decode("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
                + "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", provider);
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        cipher.updateAAD(aad);
        byte[] sealed = cipher.doFinal(plain);
        // The expected output is the 60-byte ciphertext followed by the 16-byte tag, 76 bytes in
        // all.
        assertEquals("42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e"
                + "21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091"
                + "5bc94fbc3221a5db94fae95ae7121a47", Hex.toHexString(sealed));
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        // Decryption is repeated after a single init, so doFinal must reset the cipher, and AAD
        // has to be supplied again each time.
        for (int i = 0; i < 2; i++) {
            cipher.updateAAD(aad);
            assertArrayEquals(plain, cipher.doFinal(sealed));
        }

        Key slot = new HsmSecretKeySpec(1, new byte[16], "SM4");
        for (String name : new String[] { "SM4GCM", "SM4CCM" }) {
            IvParameterSpec iv = new IvParameterSpec(new byte[16]);
            cipher = Cipher.getInstance(name, provider);
            cipher.init(Cipher.ENCRYPT_MODE, slot, iv);
            cipher.updateAAD(aad);
            sealed = cipher.doFinal(plain);
            // The output is the 60-byte plaintext length plus a 16-byte tag, which is 76 bytes.
            assertEquals(plain.length + 16, sealed.length);
            byte[] badTag = sealed.clone();
            // Flipping the low bit of the last byte changes the tag only.
            badTag[badTag.length - 1] ^= 1;
            // The two attempts are a damaged tag with the right AAD, and the intact output with
            // the plaintext passed as AAD instead.
            byte[][][] refused = { { aad, badTag }, { plain, sealed } };
            for (byte[][] attempt : refused) {
                cipher.init(Cipher.DECRYPT_MODE, slot, iv);
                cipher.updateAAD(attempt[0]);
                try {
                    cipher.doFinal(attempt[1]);
                    fail(name + " accepted a changed tag or AAD");
                } catch (RuntimeException expected) {
                }
            }
        }
    }

    @Test
    public void emptyDataStillGivesThePaddingBlockOrTheTagSunJceGives() throws Exception {
        SecretKeySpec key = new SecretKeySpec(Hex.decode("009e604a6e419cd6a010ed980eea3d8a"), "AES");
        AlgorithmParameterSpec[] specs = { new IvParameterSpec(new byte[16]), new GCMParameterSpec(128, new byte[12]) };
        String[] names = { "AES/CBC/PKCS5Padding", "AES/GCM/NoPadding" };
        for (int i = 0; i < names.length; i++) {
            byte[][] sealed = new byte[2][];
            // SunJCE's output is the reference, and this provider must produce the same bytes.
            Provider[] providers = { Security.getProvider("SunJCE"), provider };
            Cipher cipher = null;
            // After this loop, cipher holds this provider's instance, which is then used for
            // decryption.
            for (int j = 0; j < providers.length; j++) {
                cipher = Cipher.getInstance(names[i], providers[j]);
                cipher.init(Cipher.ENCRYPT_MODE, key, specs[i]);
                if (i == 1) {
                    cipher.updateAAD(AAD);
                }
                // doFinal with no input gives one 16-byte padding block for CBC with PKCS5
                // padding, and just the 16-byte tag for GCM.
                sealed[j] = cipher.doFinal();
            }
            assertArrayEquals(names[i], sealed[0], sealed[1]);
            cipher.init(Cipher.DECRYPT_MODE, key, specs[i]);
            if (i == 1) {
                cipher.updateAAD(AAD);
            }
            assertEquals(names[i], 0, cipher.doFinal(sealed[1]).length);
        }
        // with no tag to check, GCM decryption fails rather than returning nothing
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", provider);
        cipher.init(Cipher.DECRYPT_MODE, key, specs[1]);
        try {
            // Zero bytes of input carry no tag to check, so decryption must throw instead of
            // returning empty output.
            cipher.doFinal(new byte[0], 0, 0, new byte[16]);
            fail("GCM decrypted data with no tag");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void theIvHandedOutKeepsItsValueWhenTheCipherIsInitialisedAgain() throws Exception {
        SecretKeySpec key = new SecretKeySpec(Hex.decode("009e604a6e419cd6a010ed980eea3d8a"), "AES");
        byte[] nonce = Hex.decode("cafebabefacedbaddecaf888");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", provider);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        cipher.doFinal(DATA);
        // The array is taken after encrypting with the nonce. Re-initialising with a different
        // nonce must not change it, which shows that getIV hands out its own copy.
        byte[] iv = cipher.getIV();
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, new byte[12]));
        assertArrayEquals(nonce, iv);
    }

    @Test
    public void paddingsAreAddedAndChecked() throws Exception {
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] iv = new byte[16];
        byte[] block = Hex.decode("00112233445566778899aabbccddeeff");
        for (String padding : new String[] { "PKCS5Padding", "PKCS7Padding" }) {
            byte[] sealed = encrypt("SM4/CBC/" + padding, key, iv, block);
            // One full block of input gains a whole padding block, giving 16 + 16 = 32 bytes.
            assertEquals(32, sealed.length);
            Cipher cipher = Cipher.getInstance("SM4/CBC/" + padding, provider);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
            assertArrayEquals(block, cipher.doFinal(sealed));
            // a changed last block no longer deciphers to a valid padding
            sealed[16] ^= 1;
            try {
                cipher.doFinal(sealed);
                fail("a damaged padding block was accepted");
            } catch (BadPaddingException expected) {
            }
        }
        assertEquals(16, encrypt("SM4/CBC/NoPadding", key, iv, block).length);
        try {
            // copyOf extends the block to 17 bytes, one past a block boundary, which NoPadding
            // must refuse.
            encrypt("SM4/CBC/NoPadding", key, iv, Arrays.copyOf(block, 17));
            fail("NoPadding took a partial block");
        } catch (IllegalBlockSizeException expected) {
        }
    }

    @Test
    public void modesPaddingsKeysAndIvsTheCipherDoesNotTakeAreRefused() throws Exception {
        // The provider must refuse these names in getInstance, through NoSuchAlgorithmException or
        // NoSuchPaddingException, both GeneralSecurityException. CCM is refused as a mode string
        // even though the name "SM4CCM" works.
        for (String transformation : new String[] { "SM4/XTS/NoPadding", "SM4/CCM/NoPadding", "SM4/ECB/ISO10126Padding",
                "AES/GCM/PKCS5Padding" }) {
            try {
                Cipher.getInstance(transformation, provider);
                fail(transformation);
            } catch (GeneralSecurityException expected) {
            }
        }
        byte[] key = new byte[16];
        try {
            // Here the refusal comes only when the cipher is used, as the device's
            // RuntimeCryptoException, not from getInstance.
            encrypt("SM1/CFB/NoPadding", key, new byte[16], new byte[16]);
            fail("SM1 has no CFB mode on the device");
        } catch (RuntimeCryptoException expected) {
        }
        try {
            // An 8-byte IV does not fit SM4's 16-byte block.
            encrypt("SM4/CBC/NoPadding", key, new byte[8], new byte[16]);
            fail("an 8-byte IV was taken for SM4");
        } catch (InvalidAlgorithmParameterException expected) {
        }
        try {
            // A 15-byte key has no valid SM4 length.
            encrypt("SM4/ECB/NoPadding", new byte[15], null, new byte[16]);
            fail("a 15-byte key was taken");
        } catch (InvalidKeyException expected) {
        }
    }
}
