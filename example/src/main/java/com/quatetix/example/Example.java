/*
 * Registers SwxaProvider with the JCA and prints its name and info. It then runs two checks
 * through that provider. First, a generated SM4 key encrypts and decrypts a message. Second, an
 * SM2 key pair signs that same message with SM3WithSM2 and verifies the signature. Each check
 * prints true or false rather than throwing on a mismatch.
 */
package com.quatetix.example;

import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;
import com.quatetix.jce.provider.SwxaProvider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Registers the provider and runs a few of its services on the HSM (the stand-in in stubs/).
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Provider provider = new SwxaProvider();
        Security.addProvider(provider);
        System.out.println(provider.getName());
        System.out.println(provider.getInfo());

        KeyGenerator sm4 = KeyGenerator.getInstance("SM4", provider);
        // 1 << 16 is 65536, so only bit 16 is set: the strength holds 1 above the low 16 bits and
        // zero below them.
        sm4.init(1 << 16);
        SecretKey key = sm4.generateKey();
        // The cast throws ClassCastException if the generator returns any other SecretKey type.
        System.out.println("SM4 key of HSM slot " + ((HsmSecretKeySpec) key).getKeyIndex());
        byte[] text = "a message for the HSM".getBytes("UTF-8");
        // ECB with PKCS5Padding pads the 21-byte message to 32 bytes, two SM4 blocks.
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", provider);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(text);
        // The same Cipher object is re-initialised for decryption with the key used to encrypt.
        cipher.init(Cipher.DECRYPT_MODE, key);
        System.out.println("SM4 round trip: " + Arrays.equals(text, cipher.doFinal(encrypted)));

        KeyPair pair = KeyPairGenerator.getInstance("SM2", provider).generateKeyPair();
        Signature signature = Signature.getInstance("SM3WithSM2", provider);
        signature.initSign(pair.getPrivate());
        signature.update(text);
        byte[] signed = signature.sign();
        // initVerify resets the object, so the message must be fed again before verify.
        signature.initVerify(pair.getPublic());
        signature.update(text);
        System.out.println("SM3WithSM2 signature verifies: " + signature.verify(signed));
    }
}
