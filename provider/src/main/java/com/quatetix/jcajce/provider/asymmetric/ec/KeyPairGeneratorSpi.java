/*
 * Generates EC key pairs for the JCA, either in software or through an HSM key generator, and
 * wraps the results as provider key objects. Each initialize overload turns its input into
 * key-generation parameters (param) and a recorded spec (ecParams), then builds the engine;
 * generateKeyPair reads those same fields to pick the key classes, so initialize must run first or
 * the 256-bit default is applied. The nested EC class does the work, and the subclasses below it
 * differ only in algorithm name and the WAPI flag.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.generators.ECHsmKeyPairGenerator;
import com.quatetix.crypto.generators.ECKeyPairGenerator;
import com.quatetix.crypto.params.ECDomainParameters;
import com.quatetix.crypto.params.ECKeyGenerationParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.jcajce.provider.asymmetric.ec.bc.BCECGenParameterSpec;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;
import com.quatetix.jcajce.provider.config.ProviderConfiguration;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.jce.spec.ECNamedCurveGenParameterSpec;
import com.quatetix.jce.spec.ECNamedCurveSpec;
import com.quatetix.jce.spec.ECParameterSpec;
import com.quatetix.math.ec.ECCurve;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.util.Integers;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Hashtable;

public abstract class KeyPairGeneratorSpi
    extends KeyPairGenerator
{
    public KeyPairGeneratorSpi(
        String algorithmName)
    {
        super(algorithmName);
    }

    public static class EC
        extends KeyPairGeneratorSpi
    {
        /**
         * Key-generation parameters built by the last initialize call and passed to engine.init;
         * the HSM branch also stamps the HSM address onto them.
         */
        ECKeyGenerationParameters  param;

        ECKeyPairGenerator             engine = null;
        /**
         * Spec kept for generateKeyPair to choose the key classes: null means implicitlyCA
         * parameters or keys made by the HSM key system, otherwise it is the BC, JDK or
         * named-curve spec used.
         */
        Object                         ecParams = null;
        /**
         * Only initialize(int, SecureRandom) stores into this field; the spec overload passes its
         * random straight into the generation parameters.
         */
        SecureRandom                   random = new SecureRandom();
        boolean                        initialised = false;
        String                         algorithm;
        ProviderConfiguration          configuration;
        /**
         * Set only for HSM specs or curves that ECUtils reports as Sw curve types; together with
         * SwxaProvider.isHsm it selects the HSM engine.
         */
        boolean                        isSwKey = false;

        /**
         * Maps a requested key size to a named curve for initialize(int); sizes not in the table
         * are rejected as unknown.
         */
        private static Hashtable ecParameters;
        
        /**
         * When true, a 192-bit request picks the W-192 curve instead of prime192v1.
         */
        private boolean WAPI = false;


        static
        {
            ecParameters = new Hashtable();
            ecParameters.put(Integers.valueOf(192), new ECGenParameterSpec("prime192v1"));
            ecParameters.put(Integers.valueOf(239), new ECGenParameterSpec("prime239v1"));
            ecParameters.put(Integers.valueOf(256), new ECGenParameterSpec("prime256v1"));

            ecParameters.put(Integers.valueOf(224), new ECGenParameterSpec("P-224"));
            ecParameters.put(Integers.valueOf(384), new ECGenParameterSpec("P-384"));
            ecParameters.put(Integers.valueOf(521), new ECGenParameterSpec("P-521"));
            
          //wapi
            ecParameters.put(Integers.valueOf(1), new ECGenParameterSpec("W-192"));

        }

        public EC()
        {
            super("EC");
            this.algorithm = "EC";
            this.configuration = SwxaProvider.CONFIGURATION;
        }

        public EC(String algorithm, ProviderConfiguration configuration)
        {
            super(algorithm);
            this.algorithm = algorithm;
            this.configuration = configuration;
        }
        
        //wapi
        public EC(String algorithm, ProviderConfiguration configuration,boolean WAPI)
        {
            super(algorithm);
            this.algorithm = algorithm;
            this.configuration = configuration;
            this.WAPI = WAPI;
        }

        /**
         * Resolves an integer strength into a spec and delegates to the spec overload, turning its
         * checked exception into the unchecked InvalidParameterException that this signature
         * allows.
         */
        public void initialize(
            int strength,
            SecureRandom random)
        {
            this.random = random;
            AlgorithmParameterSpec ecParams = null;
            // Values of 0x10000 and above carry an HSM key index in the high 16 bits, for example
            // 0x30000 becomes index 3 with type 0, and the low bits are ignored.
            if(strength>= 0x10000){
                ecParams = new ECHsmAlgorithmParameterSpec(strength>>16, 0);
            }else if(WAPI && strength == 192){
                ecParams = (ECGenParameterSpec)ecParameters.get(Integers.valueOf(1));
            }else{
                ecParams = (ECGenParameterSpec)ecParameters.get(Integers.valueOf(strength));
            }
            
            if (ecParams == null)
            {
                throw new InvalidParameterException("unknown key size.");
            }

            try
            {
                this.initialize(ecParams, random);
            }
            catch (InvalidAlgorithmParameterException e)
            {
                throw new InvalidParameterException("key size not configurable.");
            }
        }

        public void initialize(
            AlgorithmParameterSpec params,
            SecureRandom random)
            throws InvalidAlgorithmParameterException
        {
            // Cleared on every call so a flag from an earlier HSM initialisation does not carry
            // over into a software one.
            isSwKey = false;
            if (params == null)
            {
                // A null spec falls back to the provider-wide implicitlyCA parameters; ecParams
                // stays null so the generated keys carry no explicit parameters.
                ECParameterSpec implicitCA = configuration.getEcImplicitlyCa();

                if (implicitCA == null)
                {
                    throw new InvalidAlgorithmParameterException("null parameter passed but no implicitCA set");
                }
                
                this.ecParams = null;
                this.param = createKeyGenParamsBC(implicitCA, random);
            }
            else if (params instanceof ECHsmAlgorithmParameterSpec)
            {
                // This branch is tested before ECGenParameterSpec, so an HSM spec takes this path
                // even if it is also a subtype of that class.
                if (params instanceof BCECGenParameterSpec)
                    throw new InvalidAlgorithmParameterException("Not support BCECGenParameterSpec");
                    
                isSwKey = true;
                ECHsmAlgorithmParameterSpec ecHsmAlgorithmParameterSpec = (ECHsmAlgorithmParameterSpec) params;
                String curveName = ecHsmAlgorithmParameterSpec.getName();
                if(curveName != null)//标准曲线算法Name优先
                {
                    this.initializeNamedCurve(curveName, random);
                }else{//通过密钥系统生成密钥
                    this.ecParams = null;
                    // No curve name is given, so the generation parameters carry only the HSM key
                    // parameter and no domain parameters or random.
                    this.param = new ECKeyGenerationParameters(ecHsmAlgorithmParameterSpec.getHsmKeyParameter());
                }

                // Runs after either sub-branch so the HSM address is attached to whichever param
                // was just built.
                param.setHsmIP(ecHsmAlgorithmParameterSpec.getHsmIP());
            }
            else if (params instanceof ECParameterSpec) // BC key
            {
                this.ecParams = params;
                this.param = this.createKeyGenParamsBC((ECParameterSpec)params, random);
            }
            else if (params instanceof java.security.spec.ECParameterSpec) // JDK ECC key
            {
                this.ecParams = params;
                // No curve name is known for a bare JDK spec, so null is passed as the name.
                this.param = this.createKeyGenParamsJCE(null, (java.security.spec.ECParameterSpec)params, random);
            }
            else if (params instanceof ECGenParameterSpec)
            {
                String curveName = ((ECGenParameterSpec)params).getName();
                // A Sw curve name sets isSwKey, so the HSM engine can be used for that curve;
                // other names stay in software.
                if(ECUtils.isSwCurveType(curveName)){
                    isSwKey = true;
                }
                this.initializeNamedCurve(curveName, random);
            }
            else if (params instanceof ECNamedCurveGenParameterSpec)
            {
                this.initializeNamedCurve(((ECNamedCurveGenParameterSpec)params).getName(), random);
            }
            else
            {
                throw new InvalidAlgorithmParameterException("parameter object not a ECParameterSpec");
            }
            // The software generator is the default; the HSM generator replaces it only when the
            // provider reports an HSM for this algorithm and the spec asked for a Sw key.
            engine = new ECKeyPairGenerator();
            if (SwxaProvider.isHsm(null, "KeyPairGenerator", this.algorithm) && isSwKey) {
            	engine = new ECHsmKeyPairGenerator();
            }
            engine.init(param);
            initialised = true;
        }

        /**
         * Builds key objects whose class follows the engine and the type of ecParams recorded by
         * the last initialize.
         */
        public KeyPair generateKeyPair()
        {
            if (!initialised)
            {
                // An uninitialised generator defaults to strength 256, which maps to prime256v1
                // even for the WAPI variant.
                this.initialize(256, new SecureRandom());
            }

            AsymmetricCipherKeyPair pair = engine.generateKeyPair();
            ECPublicKeyParameters pub = (ECPublicKeyParameters)pair.getPublic();
            ECPrivateKeyParameters priv = (ECPrivateKeyParameters)pair.getPrivate();

            JCEECPublicKey pubKey;
            JCEECPrivateKey privKey;

            if (engine instanceof ECHsmKeyPairGenerator)
            {
                ECNamedCurveSpec sp;
                // On the HSM engine a non-null ecParams can only have come from
                // initializeNamedCurve, so the cast to a named curve spec matches the spec it
                // stored.
                if(ecParams != null)
                {
                    sp = (ECNamedCurveSpec) ecParams;
                } else {
                    // Keys made by the HSM key system have no stored spec, so the curve name is
                    // derived from the curve type and bit size on the public key.
                    String curveName = ECUtils.getCurveTypeName(pub.getCurveType(),pub.getBits());
                    sp = new ECNamedCurveSpec(curveName,pub.getParameters());
                }
                pubKey = new SwJCEECPublicKey(this.algorithm, pub , sp , this.configuration);
                privKey = new SwJCEECPrivateKey(this.algorithm, priv , pubKey , sp , this.configuration);
            } 
            else if (ecParams instanceof ECParameterSpec)
            {
                ECParameterSpec p = (ECParameterSpec)ecParams;
                pubKey = new JCEECPublicKey(this.algorithm, pub, p, this.configuration);
                privKey = new JCEECPrivateKey(this.algorithm, priv, pubKey, p, this.configuration);
            }
            else if (ecParams == null)
            {
                // The implicitlyCA case: the keys are built without an explicit parameter spec.
                pubKey = new JCEECPublicKey(this.algorithm, pub, this.configuration);
                privKey = new JCEECPrivateKey(this.algorithm, priv, this.configuration);
            }
            else
            {
                // The remaining case is a JDK spec, set by the JDK branch or by
                // initializeNamedCurve, since createKeyGenParamsJCE accepts named curves as that
                // type.
                java.security.spec.ECParameterSpec p = (java.security.spec.ECParameterSpec)ecParams;
                pubKey = new JCEECPublicKey(this.algorithm, pub, p, this.configuration);
                privKey = new JCEECPrivateKey(this.algorithm, priv, pubKey, p, this.configuration);
            }

            return new KeyPair(pubKey, privKey);
        }

        protected ECKeyGenerationParameters createKeyGenParamsBC(ECParameterSpec p, SecureRandom r)
        {
            // Only curve, generator and order are copied; no cofactor is passed.
            return new ECKeyGenerationParameters(new ECDomainParameters(p.getCurve(), p.getG(), p.getN()), r);
        }

        /**
         * Converts the JDK curve and generator into the library's own types and widens the int
         * cofactor to BigInteger; curveName may be null.
         */
        protected ECKeyGenerationParameters createKeyGenParamsJCE(String curveName, java.security.spec.ECParameterSpec p,SecureRandom r)
        {
            ECCurve curve = EC5Util.convertCurve(p.getCurve());
            ECPoint g = EC5Util.convertPoint(curve, p.getGenerator());
            BigInteger n = p.getOrder();
            BigInteger h = BigInteger.valueOf(p.getCofactor());
            ECDomainParameters dp = new ECDomainParameters(curve, g, n, h);
            return new ECKeyGenerationParameters(curveName, dp, r);
        }

        protected void initializeNamedCurve(String curveName, SecureRandom random)
            throws InvalidAlgorithmParameterException
        {
            // Records the named spec in ecParams as well as building param, so generateKeyPair can
            // hand the same spec to the keys.
            ECNamedCurveSpec namedCurve = ECUtils.getNamedCurveSpec(curveName);
            ecParams = namedCurve;
            this.param = this.createKeyGenParamsJCE(curveName,namedCurve ,random);
        }
    }
    
    /**
     * Registered under the ECDSA name but with the WAPI flag set, so a 192-bit request maps to
     * W-192.
     */
    public static class WAPI
    extends EC
{  
    public WAPI()
    {
        super("ECDSA", SwxaProvider.CONFIGURATION, true);
    }

}

    /**
     * The ECDSA, ECDH, ECDHC and ECMQV variants differ only in the algorithm name given to the
     * keys; all use the provider-wide configuration.
     */
    public static class ECDSA
        extends EC
    {
        public ECDSA()
        {
            super("ECDSA", SwxaProvider.CONFIGURATION);
        }
    }

    public static class ECDH
        extends EC
    {
        public ECDH()
        {
            super("ECDH", SwxaProvider.CONFIGURATION);
        }
    }

    public static class ECDHC
        extends EC
    {
        public ECDHC()
        {
            super("ECDHC", SwxaProvider.CONFIGURATION);
        }
    }

    public static class ECMQV
        extends EC
    {
        public ECMQV()
        {
            super("ECMQV", SwxaProvider.CONFIGURATION);
        }
    }



}
