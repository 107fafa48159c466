/*
 * Tests the provider's EC-family KeyPairGenerator services (EC, ECDSA, ECDH, ECMQV, ECDHC and
 * WAPI) and the curve-name mapping in ECUtils. While QUATETIX.SSL is TRUE the generators return
 * software JCEECPublicKey and JCEECPrivateKey pairs. Otherwise ECHsmAlgorithmParameterSpec, device
 * curve names and the WAPI size return SwJCEEC keys, which carry a key index, a key type and an
 * optional host. assertPair checks the invariant for every pair: the public point equals the curve
 * generator times the private scalar, and both halves report the same size and device curve type.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.jce.ECNamedCurveTable;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class ECKeyPairGeneratorSpiTest {
    /**
     * Shared by all tests and set once in addProvider.
     */
    private static Provider provider;

    @BeforeClass
    public static void addProvider() {
        Security.addProvider(new SwxaProvider());
        // If a provider with this name is already installed, addProvider leaves the earlier one in
        // place and this lookup returns that earlier instance.
        provider = Security.getProvider(SwxaProvider.PROVIDER_NAME);
    }

    private static KeyPair generate(String algorithm, AlgorithmParameterSpec spec) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);
        generator.initialize(spec);
        return generator.generateKeyPair();
    }

    /**
     * The public point of a pair whose private key holds d is d times the generator.
     */
    private static void assertPair(KeyPair pair, int bits, int curveType) {
        JCEECPublicKey pub = (JCEECPublicKey) pair.getPublic();
        JCEECPrivateKey priv = (JCEECPrivateKey) pair.getPrivate();
        // normalize brings the product to affine form so the comparison with the stored Q does not
        // depend on its projective coordinates.
        ECPoint q = pub.getParameters().getG().multiply(priv.getD()).normalize();
        assertEquals(q, pub.getQ());
        assertEquals(bits, pub.getBits());
        assertEquals(bits, priv.getBits());
        assertEquals(curveType, pub.getCurveType());
        assertEquals(curveType, priv.getCurveType());
    }

    /**
     * Sets the property, or clears it when value is null, and returns the previous value (null if
     * it was unset). The finally block can then restore the old state by calling setSsl(old).
     */
    private static String setSsl(String value) {
        String old = System.getProperty("QUATETIX.SSL");
        if (value == null) {
            System.clearProperty("QUATETIX.SSL");
        } else {
            System.setProperty("QUATETIX.SSL", value);
        }
        return old;
    }

    @Test
    public void softwarePairsWhileSslIsTrue() throws Exception {
        String old = setSsl("TRUE");
        try {
            KeyPairGenerator bySize = KeyPairGenerator.getInstance("EC", provider);
            bySize.initialize(384);
            KeyPairGenerator wapi = KeyPairGenerator.getInstance("WAPI", provider);
            // For WAPI, size 192 must give the curve of wapip192v1, as checked after the loop.
            wapi.initialize(192);
            // SunEC's default pair supplies a java.security ECParameterSpec, and the ECMQV pair
            // built from it is expected to report curve type 0, the only such entry in curveTypes.
            KeyPair jdk = KeyPairGenerator.getInstance("EC", "SunEC").generateKeyPair();
            KeyPair[] pairs = {
                    bySize.generateKeyPair(),
                    generate("ECDSA", new ECGenParameterSpec("prime256v1")),
                    generate("ECDH", ECNamedCurveTable.getParameterSpec("secp256k1")),
                    generate("ECMQV", ((java.security.interfaces.ECPublicKey) jdk.getPublic()).getParams()),
                    wapi.generateKeyPair(),
                    generate("ECDHC", new ECGenParameterSpec("K1-256")) };
            // These arrays run in step with pairs: entry i holds the expected size and curve type
            // of pairs[i].
            int[] bits = { 384, 256, 256, 256, 192, 256 };
            int[] curveTypes = { 524289, 524289, 524296, 0, 524295, 524296 };
            for (int i = 0; i < pairs.length; i++) {
                // assertSame on the class, not instanceof, so any subclass such as a device key
                // class would fail.
                assertSame(JCEECPublicKey.class, pairs[i].getPublic().getClass());
                assertSame(JCEECPrivateKey.class, pairs[i].getPrivate().getClass());
                assertPair(pairs[i], bits[i], curveTypes[i]);
                assertTrue(pairs[i].getPublic().getEncoded().length > 0);
            }
            // The key's algorithm name follows the generator service that made it.
            assertEquals("ECMQV", pairs[3].getPublic().getAlgorithm());
            assertEquals(ECNamedCurveTable.getParameterSpec("wapip192v1").getCurve(),
                    ((JCEECPublicKey) pairs[4].getPublic()).getParameters().getCurve());
        } finally {
            setSsl(old);
        }
    }

    @Test
    public void hsmPairsByCurveNameAreNewExternalKeys() throws Exception {
        KeyPairGenerator wapi = KeyPairGenerator.getInstance("WAPI", provider);
        wapi.initialize(192);
        // Each pair is a new device key, so both halves must report index 0; the second pair also
        // records the host string passed in.
        KeyPair[] pairs = {
                generate("EC", new ECHsmAlgorithmParameterSpec("P-256")),
                generate("ECDSA", new ECHsmAlgorithmParameterSpec("prime256v1", "127.0.0.1")),
                generate("EC", new ECGenParameterSpec("K1-256")),
                wapi.generateKeyPair() };
        int[] bits = { 256, 256, 256, 192 };
        int[] curveTypes = { 524289, 524289, 524296, 524295 };
        for (int i = 0; i < pairs.length; i++) {
            SwJCEECPublicKey pub = (SwJCEECPublicKey) pairs[i].getPublic();
            SwJCEECPrivateKey priv = (SwJCEECPrivateKey) pairs[i].getPrivate();
            assertEquals(0, pub.getKeyIndex());
            assertEquals(0, priv.getKeyIndex());
            assertPair(pairs[i], bits[i], curveTypes[i]);
        }
        assertEquals("127.0.0.1", ((SwJCEECPublicKey) pairs[1].getPublic()).getHsmIP());
        assertEquals("127.0.0.1", ((SwJCEECPrivateKey) pairs[1].getPrivate()).getHsmIP());
        assertEquals(ECNamedCurveTable.getParameterSpec("wapip192v1").getCurve(),
                ((SwJCEECPublicKey) pairs[3].getPublic()).getParameters().getCurve());
    }

    @Test
    public void hsmPairByKeyIndexIsTheSlotKey() throws Exception {
        // The spec names slot key 2 with key type 1 on the given host.
        KeyPair pair = generate("EC", new ECHsmAlgorithmParameterSpec(2, 1, "127.0.0.1"));
        SwJCEECPublicKey pub = (SwJCEECPublicKey) pair.getPublic();
        SwJCEECPrivateKey priv = (SwJCEECPrivateKey) pair.getPrivate();
        assertEquals(2, pub.getKeyIndex());
        assertEquals(1, pub.getKeyType());
        assertEquals(524296, pub.getCurveType());
        assertEquals("127.0.0.1", pub.getHsmIP());
        assertEquals(2, priv.getKeyIndex());
        assertEquals(1, priv.getKeyType());
        assertEquals("127.0.0.1", priv.getHsmIP());
        // the private key holds the packed index 3 (key 2, sign), not a scalar
        assertEquals(BigInteger.valueOf(3), priv.getD());
        assertEquals(ECNamedCurveTable.getParameterSpec("secp256k1").getCurve(), pub.getParameters().getCurve());

        // the same slot key again, named by its packed index
        KeyPair again = generate("EC", new ECHsmAlgorithmParameterSpec(3, 0));
        // An equal public point shows the packed index reached the same slot key.
        assertEquals(pub.getQ(), ((SwJCEECPublicKey) again.getPublic()).getQ());
        // Without a host argument the key carries no host.
        assertNull(((SwJCEECPublicKey) again.getPublic()).getHsmIP());
    }

    @Test
    public void aGeneratorInitialisedAgainKeepsNothingOfTheFormerSpec() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
        generator.initialize(new ECHsmAlgorithmParameterSpec("P-256"));
        java.security.spec.ECParameterSpec p256 = ((JCEECPublicKey) generator.generateKeyPair().getPublic()).getParams();
        // The slot spec must replace the P-256 request completely: slot 2's secp256k1 curve comes
        // back.
        generator.initialize(new ECHsmAlgorithmParameterSpec(2, 1));
        assertEquals(ECNamedCurveTable.getParameterSpec("secp256k1").getCurve(),
                ((SwJCEECPublicKey) generator.generateKeyPair().getPublic()).getParameters().getCurve());
        // The plain ECParameterSpec taken from the first key must give exactly the software key
        // class, so neither the device route nor the slot index survives re-initialisation.
        generator.initialize(p256);
        assertSame(JCEECPublicKey.class, generator.generateKeyPair().getPublic().getClass());
    }

    @Test
    public void keyIndexOutOfRangeIsRejected() throws Exception {
        try {
            // The constructor checks the range itself, so index 0 fails before any generator is
            // involved.
            new ECHsmAlgorithmParameterSpec(0, 1);
            fail("index 0");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new ECHsmAlgorithmParameterSpec(20000001, 0);
            fail("packed index above 20000000");
        } catch (IllegalArgumentException expected) {
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
        // Index 5 passes the constructor's range check; the missing key only shows at
        // generateKeyPair, as a RuntimeCryptoException.
        generator.initialize(new ECHsmAlgorithmParameterSpec(5, 1));
        try {
            generator.generateKeyPair();
            fail("the device has no key 5");
        } catch (RuntimeCryptoException expected) {
        }
    }

    @Test
    public void curveNamesMapToDeviceCurveTypes() {
        // Names from several naming schemes map onto fewer device curve types: prime256v1,
        // secp384r1 and P-521 share one type, and secp256k1 and K1-256 share another.
        String[] names = { "prime256v1", "secp384r1", "secp256k1", "sect163k1", "sect163r2", "W-192", "P-521",
                "K-233", "B-283", "K1-256" };
        int[] types = { 524289, 524289, 524296, 524290, 524291, 524295, 524289, 524290, 524291, 524296 };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], types[i], ECUtils.getSwCurveType(names[i]));
        }
        // The reverse lookup needs the bit size because one type covers curves of different sizes.
        assertEquals("K1-256", ECUtils.getCurveTypeName(524296, 256));
        assertEquals("W-192", ECUtils.getCurveTypeName(524295, 192));
        // Device names match regardless of case ("k1-256"), while standard names such as
        // prime256v1 are not device names.
        assertTrue(ECUtils.isSwCurveType("k1-256"));
        assertFalse(ECUtils.isSwCurveType("prime256v1"));
        // BC's names for the device curves
        assertEquals(ECUtils.getDomainParametersFromName("wapip192v1").getCurve(),
                ECUtils.getDomainParametersFromName("W-192").getCurve());
        assertEquals(ECUtils.getDomainParametersFromName("secp256k1").getCurve(),
                ECUtils.getDomainParametersFromName("K1-256").getCurve());
        // An unknown name throws rather than falling back to a default type.
        try {
            ECUtils.getSwCurveType("brainpool");
            fail("no device curve");
        } catch (RuntimeCryptoException expected) {
        }
        try {
            ECUtils.getCurveTypeName(1, 256);
            fail("no curve type 1");
        } catch (RuntimeCryptoException expected) {
        }
    }
}
