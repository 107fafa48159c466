package com.quatetix.jce.provider;

import com.quatetix.Version;
import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import com.quatetix.jcajce.provider.config.ProviderConfiguration;
import com.quatetix.jcajce.provider.util.AlgorithmProvider;
import com.quatetix.jcajce.provider.util.AsymmetricKeyInfoConverter;

import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

/**
 * The Quatetix JCA provider: SM2, SM9, EC, DSA, RSA and Ed25519 keys and signatures, SM2 and SM9
 * encryption, block ciphers, key generators and key stores on the HSM, with Bouncy Castle's EC, DSA
 * and X.509 services.
 *
 * <pre>
 * Security.addProvider(new SwxaProvider());
 * KeyGenerator generator = KeyGenerator.getInstance("SM4", SwxaProvider.PROVIDER_NAME);
 * </pre>
 */
public final class SwxaProvider extends Provider implements ConfigurableProvider {
    private static final long serialVersionUID = 1L;

    public static final String PROVIDER_NAME = "SwxaJCE";

    public static final ProviderConfiguration CONFIGURATION = new BouncyCastleProviderConfiguration();

    /**
     * While this system property is "TRUE", the software classes serve in place of the HSM ones.
     */
    private static final String SSL_PROPERTY = "QUATETIX.SSL";

    private static final String ASYMMETRIC = "com.quatetix.jcajce.provider.asymmetric.";

    private static final String[] MAPPINGS = {
            ASYMMETRIC + "SM2$Mappings",
            ASYMMETRIC + "SM9$Mappings",
            ASYMMETRIC + "EC$Mappings",
            ASYMMETRIC + "DSA$Mappings",
            ASYMMETRIC + "X509$Mappings",
            "com.quatetix.jcajce.provider.keystore.SWKS$Mappings",
            "com.quatetix.jcajce.provider.keystore.SWKSHSM$Mappings",
            "com.quatetix.jcajce.provider.symmetric.HsmBlockCipher$Mappings",
            "com.quatetix.jcajce.provider.symmetric.HsmKeyGenerator$Mappings",
            "com.quatetix.jcajce.provider.symmetric.JrBlockCipher$Mappings"
    };

    /**
     * Services whose classes no Mappings class names.
     */
    private static final String[][] SERVICES = {
            { "KeyPairGenerator.RSA", ASYMMETRIC + "rsa.KeyPairGeneratorSpi" },
            { "KeyPairGenerator.WAPI", ASYMMETRIC + "ec.KeyPairGeneratorSpi$WAPI" },
            { "KeyPairGenerator.ECDSABC", ASYMMETRIC + "ec.bc.BCECKeyPairGeneratorSpi$ECDSABC" },
            { "KeyPairGenerator.Ed25519BC", ASYMMETRIC + "ec.bc.BCECKeyPairGeneratorSpi$Ed25519BC" },
            { "KeyPairGenerator.ECDSABip", ASYMMETRIC + "ec.bcbip.SwBCBipKeyPairGeneratorSpi$ECDSABip" },
            { "KeyPairGenerator.Ed25519Bip", ASYMMETRIC + "ec.bcbip.SwBCBipKeyPairGeneratorSpi$Ed25519Bip" },
            { "Signature.ECDSAEthereum", ASYMMETRIC + "ec.bc.BCECSignatureSpi$ECDSAEthereum" },
            { "Signature.ECDSABitcoin", ASYMMETRIC + "ec.bc.BCECSignatureSpi$ECDSABitcoin" },
            { "Signature.Ed25519Solana", ASYMMETRIC + "ec.bc.BCECSignatureSpi$Ed25519Solana" },
            { "Signature.BCCustomSignature", ASYMMETRIC + "ec.bc.BCECSignatureSpi$BCCustomSignature" },
            { "Signature.ECDSAEthereumBip", ASYMMETRIC + "ec.bcbip.SwBCBipSignatureSpi$ECDSAEthereumBip" },
            { "Signature.ECDSABitcoinBip", ASYMMETRIC + "ec.bcbip.SwBCBipSignatureSpi$ECDSABitcoinBip" },
            { "Signature.Ed25519SolanaBip", ASYMMETRIC + "ec.bcbip.SwBCBipSignatureSpi$Ed25519SolanaBip" },
            { "Signature.BCCustomizedBip", ASYMMETRIC + "ec.bcbip.SwBCBipSignatureSpi$BCCustomizedBip" }
    };

    /**
     * Bouncy Castle's certificate classes read public keys through BouncyCastleProvider's key info
     * converters, so each converter is added there as well.
     */
    private static final BouncyCastleProvider CERTIFICATE_KEYS = new BouncyCastleProvider();

    private final Map<ASN1ObjectIdentifier, AsymmetricKeyInfoConverter> keyInfoConverters =
            new HashMap<ASN1ObjectIdentifier, AsymmetricKeyInfoConverter>();

    public SwxaProvider() {
        this(null, null);
    }

    /**
     * @param name the provider name, or null for SwxaJCE
     * @param info the provider description, or null for the version banner
     */
    public SwxaProvider(String name, String info) {
        super(name == null ? PROVIDER_NAME : name, 5.3, info == null ? Version.getVersion() : info);
        for (String mappings : MAPPINGS) {
            loadMappings(mappings);
        }
        for (String[] service : SERVICES) {
            addAlgorithm(service[0], service[1]);
        }
    }

    private void loadMappings(String className) {
        try {
            ((AlgorithmProvider) Class.forName(className).newInstance()).configure(this);
        } catch (Exception e) {
            throw new InternalError("cannot create instance of " + className + " : " + e);
        }
    }

    /**
     * Whether the HSM classes serve: true unless the system property QUATETIX.SSL is "TRUE", which
     * selects the software classes.
     *
     * @param isPrivate whether the key is private; null for key generation
     * @param type      the service type, e.g. "Signature"
     * @param algorithm the algorithm, e.g. "SM2"
     */
    public static boolean isHsm(Boolean isPrivate, String type, String algorithm) {
        return !"TRUE".equals(System.getProperty(SSL_PROPERTY));
    }

    public void setParameter(String parameterName, Object parameter) {
        synchronized (CONFIGURATION) {
            ((BouncyCastleProviderConfiguration) CONFIGURATION).setParameter(parameterName, parameter);
        }
    }

    public boolean hasAlgorithm(String type, String name) {
        return containsKey(type + "." + name) || containsKey("Alg.Alias." + type + "." + name);
    }

    /**
     * @throws IllegalStateException if key is already registered
     */
    public void addAlgorithm(String key, String value) {
        if (containsKey(key)) {
            throw new IllegalStateException("duplicate provider key (" + key + ") found");
        }
        put(key, value);
    }

    public void addAlgorithm(String type, ASN1ObjectIdentifier oid, String className) {
        addAlgorithm(type + "." + oid, className);
        addAlgorithm(type + ".OID." + oid, className);
    }

    /**
     * Registers key, and key + ".HSM", e.g. "KeyGenerator.AES" and "KeyGenerator.AES.HSM".
     */
    public void addAlgorithmHsm(String key, String value) {
        addAlgorithm(key, value);
        addAlgorithm(key + ".HSM", value);
    }

    public void addAlgorithmHsm(String type, ASN1ObjectIdentifier oid, String className) {
        addAlgorithmHsm(type + "." + oid, className);
        addAlgorithmHsm(type + ".OID." + oid, className);
    }

    public void addKeyInfoConverter(ASN1ObjectIdentifier oid, AsymmetricKeyInfoConverter keyInfoConverter) {
        synchronized (keyInfoConverters) {
            keyInfoConverters.put(oid, keyInfoConverter);
        }
        CERTIFICATE_KEYS.addKeyInfoConverter(oid, keyInfoConverter);
    }

    public AsymmetricKeyInfoConverter getKeyInfoConverter(ASN1ObjectIdentifier oid) {
        synchronized (keyInfoConverters) {
            return keyInfoConverters.get(oid);
        }
    }

    /**
     * @throws IllegalStateException if an attribute is already registered
     */
    public void addAttributes(String key, Map<String, String> attributeMap) {
        for (Map.Entry<String, String> attribute : attributeMap.entrySet()) {
            String attributeName = key + " " + attribute.getKey();
            if (containsKey(attributeName)) {
                throw new IllegalStateException("duplicate provider attribute key (" + attributeName + ") found");
            }
            put(attributeName, attribute.getValue());
        }
    }
}
