/*
 * Tests HsmKeyGenerator. Every KeyGenerator name it backs must make keys of the default size that
 * the cipher of the same name accepts, and AES must also take 256 bits. Slot-backed keys are
 * chosen either by a packed index in init(int) or by a SecretHsmAlgorithmParameterSpec. Keys must
 * compare and hash by the device key they name and must not print their bytes. encrypt and
 * assertWorks find a cipher by the key's algorithm name alone and round-trip DATA through it.
 */
package com.quatetix.jcajce.provider.symmetric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.util.encoders.Hex;

import java.security.Key;
import java.security.Provider;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;

public class HsmKeyGeneratorTest {
    private static final byte[] DATA = "some text to encipher".getBytes();
    private static final Provider provider = new SwxaProvider();

    private static byte[] encrypt(Key key) throws Exception {
        // Only the key's algorithm name is given, so the provider's default mode and padding
        // apply, and init takes no parameters.
        Cipher cipher = Cipher.getInstance(key.getAlgorithm(), provider);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(DATA);
    }

    private static void assertWorks(Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(key.getAlgorithm(), provider);
        cipher.init(Cipher.DECRYPT_MODE, key);
        assertArrayEquals(key.getAlgorithm(), DATA, cipher.doFinal(encrypt(key)));
    }

    @Test
    public void everyNameMakesKeysOfItsDefaultSizeThatItsCipherTakes() throws Exception {
        // The provider's property names include entries such as "KeyGenerator.SM4"; substring(13)
        // strips the 13-character "KeyGenerator." prefix. Alias entries start with "Alg." and are
        // therefore skipped.
        for (Object entry : provider.keySet()) {
            String name = (String) entry;
            // The value is the implementing class name, and startsWith also admits classes nested
            // in HsmKeyGenerator.
            if (name.startsWith("KeyGenerator.") && !name.endsWith(".HSM")
                    && provider.getProperty(name).startsWith(HsmKeyGenerator.class.getName())) {
                SecretKey key = KeyGenerator.getInstance(name.substring(13), provider).generateKey();
                // DESede3 keys are 24 bytes; every other tested name makes 16-byte keys.
                assertEquals(name, key.getAlgorithm().equals("DESede3") ? 24 : 16, key.getEncoded().length);
                assertWorks(key);
            }
        }
        KeyGenerator aes = KeyGenerator.getInstance("AES", provider);
        aes.init(256);
        SecretKey key = aes.generateKey();
        assertEquals(32, key.getEncoded().length);
        assertWorks(key);
    }

    @Test
    public void slotKeysAreChosenByPackedIndexOrParameterSpec() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("SM4", provider);
        // 2 << 16 is 131072, which places slot 2 in the bits above the low sixteen.
        generator.init(2 << 16);
        HsmSecretKeySpec slot2 = (HsmSecretKeySpec) generator.generateKey();
        assertEquals(2, slot2.getKeyIndex());
        generator.init(new SecretHsmAlgorithmParameterSpec(3, 0));
        HsmSecretKeySpec slot3 = (HsmSecretKeySpec) generator.generateKey();
        assertEquals(3, slot3.getKeyIndex());
        // the slot key ciphers, not the random bytes the spec carries
        assertArrayEquals(encrypt(new HsmSecretKeySpec(3, new byte[16], "SM4")), encrypt(slot3));
        assertWorks(slot2);

        // init accepts slot 5; the failure only comes when generateKey reaches the device.
        generator.init(5 << 16);
        try {
            generator.generateKey();
            fail("slot 5 holds no key");
        } catch (RuntimeCryptoException expected) {
        }
    }

    @Test
    public void keysCompareAndHashByTheKeyTheyNameAndPrintNoKeyBytes() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("SM4", provider);
        SecretKey plain = generator.generateKey();
        // The key's text form must not contain the hex of its key bytes.
        assertFalse(plain.toString().contains(Hex.toHexString(plain.getEncoded())));
        // Two plain random keys must not be equal.
        assertFalse(plain.equals(generator.generateKey()));
        generator.init(2 << 16);
        // another key of slot 2 names the same device key, whatever random bytes it carries
        assertTrue(new HashSet<>(Arrays.asList(plain, generator.generateKey())).contains(generator.generateKey()));
    }
}
