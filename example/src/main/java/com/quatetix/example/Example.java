package com.quatetix.example;

import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;
import com.quatetix.jce.provider.SwxaProvider;

import java.security.Provider;
import java.security.Security;

import javax.crypto.KeyGenerator;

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
        sm4.init(1 << 16);
        System.out.println("SM4 key of HSM slot " + ((HsmSecretKeySpec) sm4.generateKey()).getKeyIndex());
    }
}
