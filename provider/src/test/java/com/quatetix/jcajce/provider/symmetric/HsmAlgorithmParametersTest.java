/*
 * For each of SM1, SM4, SM7 and SSF33, takes an IV from the provider's parameter generator, checks
 * that it is 16 bytes, and passes it through getEncoded and AlgorithmParameters.init. It then uses
 * the decoded parameters to start a CBC cipher, which must report the same IV, and checks that the
 * output deciphers back to the input. This ties the generator, the parameter encoding and the
 * cipher together.
 */
package com.quatetix.jcajce.provider.symmetric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quatetix.jce.provider.SwxaProvider;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HsmAlgorithmParametersTest {
    private static final Provider provider = new SwxaProvider();

    @Test
    public void generatedIvsEncodeReadBackAndInitACipher() throws Exception {
        byte[] data = "an IV from the provider".getBytes();
        for (String alg : new String[] { "SM1", "SM4", "SM7", "SSF33" }) {
            AlgorithmParameters generated = AlgorithmParameterGenerator.getInstance(alg, provider).generateParameters();
            // The generated parameters must belong to this provider, not to another installed one.
            assertEquals(provider.getName(), generated.getProvider().getName());
            byte[] iv = generated.getParameterSpec(IvParameterSpec.class).getIV();
            assertEquals(16, iv.length);

            AlgorithmParameters read = AlgorithmParameters.getInstance(alg, provider);
            // init(byte[]) decodes the primary encoding that getEncoded produced.
            read.init(generated.getEncoded());
            assertArrayEquals(iv, read.getParameterSpec(IvParameterSpec.class).getIV());

            // The key only needs the right length and algorithm name; the test checks the IV path,
            // not the ciphertext.
            SecretKeySpec key = new SecretKeySpec(new byte[16], alg);
            Cipher cipher = Cipher.getInstance(alg + "/CBC/PKCS5Padding", provider);
            cipher.init(Cipher.ENCRYPT_MODE, key, read);
            // The cipher must take its IV from the AlgorithmParameters object it was given.
            assertArrayEquals(iv, cipher.getIV());
            byte[] sealed = cipher.doFinal(data);
            // Decryption receives the IV as a plain IvParameterSpec, showing that the raw bytes
            // and the encoded parameters describe the same IV.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            assertArrayEquals(alg, data, cipher.doFinal(sealed));
        }
    }
}
