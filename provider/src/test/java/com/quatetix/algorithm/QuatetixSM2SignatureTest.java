/*
 * Exercises QuatetixSM2Signature.SM2verifySign against a certificate and a signature made once
 * before all tests. The class setup registers SwxaProvider, generates an SM2 pair, self-signs an
 * X.509 v3 certificate with it and signs TEXT, and every test then verifies against those static
 * bytes. The tests cover DER and raw r then s signatures, refusal of null or malformed input, and
 * the QUATETIX.SSL system property the caller set being unchanged afterwards, also when calls run
 * concurrently. An after-test hook clears that property so a value from one test cannot leak into
 * the next.
 */
package com.quatetix.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.asn1.pkcs.SM2SignStructure;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.util.Arrays;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.x509.X509V3CertificateGenerator;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.security.auth.x500.X500Principal;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class QuatetixSM2SignatureTest {
    private static final byte[] TEXT = "plain text".getBytes(StandardCharsets.UTF_8);

    /**
     * Written once by makeCertificate and only read afterwards, so the tests and the pool threads
     * in theCallersModeIsKept all read the same bytes.
     */
    private static byte[] certificate;
    private static byte[] signature;

    /**
     * A self-signed SM3WithSM2 certificate made on the HSM, and an SM3WithSM2 signature of TEXT.
     */
    @BeforeClass
    public static void makeCertificate() throws Exception {
        // getProvider finds the provider by name only once it is installed, so adding it must come
        // before the lookup.
        Security.addProvider(new SwxaProvider());
        Provider provider = Security.getProvider(SwxaProvider.PROVIDER_NAME);
        KeyPair pair = KeyPairGenerator.getInstance("SM2", provider).generateKeyPair();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=SM2 Test");
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        // The validity runs from one minute back (60000 ms) to one hour ahead (3600000 ms), so
        // small clock differences or a slow run keep the certificate valid.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SM3WithSM2");
        // The certificate is signed with the private key matching the public key inside it, so
        // that public key verifies both the certificate and the signature below.
        certificate = generator.generate(pair.getPrivate(), SwxaProvider.PROVIDER_NAME).getEncoded();
        Signature signer = Signature.getInstance("SM3WithSM2", provider);
        signer.initSign(pair.getPrivate());
        signer.update(TEXT);
        signature = signer.sign();
    }

    /**
     * Runs after each test, so a QUATETIX.SSL value set by one test, or left behind by a failed
     * one, does not reach the next.
     */
    @After
    public void clearSsl() {
        System.clearProperty("QUATETIX.SSL");
    }

    @Test
    public void verifiesDerAndRawSignaturesAgainstTheCertificate() throws Exception {
        assertTrue(QuatetixSM2Signature.SM2verifySign(TEXT, certificate, signature));
        SM2SignStructure st = SM2SignStructure.getInstance(signature);
        // Rebuilds the signature as raw r followed by s, each as an unsigned 32-byte value, 64
        // bytes in all; the verifier must accept this form as well as DER.
        byte[] raw = Arrays.concatenate(BigIntegerUitl.asUnsigned32ByteArray(st.getR()), BigIntegerUitl.asUnsigned32ByteArray(st.getS()));
        assertTrue(QuatetixSM2Signature.SM2verifySign(TEXT, certificate, raw));
        assertFalse(QuatetixSM2Signature.SM2verifySign("other text".getBytes(StandardCharsets.UTF_8), certificate, raw));
        // No property was set beforehand, so verification must leave none behind.
        assertNull(System.getProperty("QUATETIX.SSL"));
    }

    @Test
    public void missingOrMalformedInputIsRefused() throws Exception {
        // Each row nulls one argument or gives 63 zero bytes as the signature, one byte short of
        // the 64-byte raw form.
        byte[][][] missing = { { null, certificate, signature }, { TEXT, null, signature }, { TEXT, certificate, null },
                { TEXT, certificate, new byte[63] } };
        for (byte[][] args : missing) {
            try {
                QuatetixSM2Signature.SM2verifySign(args[0], args[1], args[2]);
                fail();
            } catch (Exception e) {
                // Comparing the exact class rejects subclasses, so a NullPointerException or
                // RuntimeCryptoException here fails the test.
                assertEquals(Exception.class, e.getClass());
            }
        }
        try {
            // Three bytes that do not parse as a certificate give RuntimeCryptoException instead,
            // and the property must still be unset.
            QuatetixSM2Signature.SM2verifySign(TEXT, new byte[] { 1, 2, 3 }, signature);
            fail();
        } catch (RuntimeCryptoException e) {
            assertNull(System.getProperty("QUATETIX.SSL"));
        }
    }

    /**
     * The caller's QUATETIX.SSL value is back after a verification, a failed one and concurrent ones.
     */
    @Test
    public void theCallersModeIsKept() throws Exception {
        // TRUE stands for the caller's own value; the test expects it back after both the
        // successful and the failing call.
        System.setProperty("QUATETIX.SSL", "TRUE");
        assertTrue(QuatetixSM2Signature.SM2verifySign(TEXT, certificate, signature));
        assertEquals("TRUE", System.getProperty("QUATETIX.SSL"));
        try {
            QuatetixSM2Signature.SM2verifySign(TEXT, new byte[] { 1, 2, 3 }, signature);
            fail();
        } catch (RuntimeCryptoException e) {
            assertEquals("TRUE", System.getProperty("QUATETIX.SSL"));
        }
        System.clearProperty("QUATETIX.SSL");
        // Forty calls over four threads let verifications overlap; each must still succeed and the
        // property must end unset.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
        for (int i = 0; i < 40; i++) {
            results.add(pool.submit(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return QuatetixSM2Signature.SM2verifySign(TEXT, certificate, signature);
                }
            }));
        }
        for (Future<Boolean> result : results) {
            assertTrue(result.get());
        }
        pool.shutdown();
        assertNull(System.getProperty("QUATETIX.SSL"));
    }
}
