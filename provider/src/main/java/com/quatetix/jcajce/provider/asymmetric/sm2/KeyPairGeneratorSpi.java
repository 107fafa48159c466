/*
 * Produces SM2 key pairs through the JCA KeyPairGenerator API by wrapping a lower-level
 * SM2KeyPairGenerator engine. The no-argument constructor swaps in an HSM-backed engine when
 * SwxaProvider reports an HSM for SM2 key pair generation. Each initialize call builds fresh
 * SM2KeyGenerationParameters and re-inits the same engine. generateKeyPair wraps the engine's raw
 * parameters into JCESM2PublicKey and JCESM2PrivateKey.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.generators.SM2HsmKeyPairGenerator;
import com.quatetix.crypto.generators.SM2KeyPairGenerator;
import com.quatetix.crypto.params.SM2KeyGenerationParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2Point;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KeyPairGeneratorSpi
    extends KeyPairGenerator
{
    public KeyPairGeneratorSpi(String algorithmName) {
        super(algorithmName);
    }

    static final BigInteger defaultPublicExponent=BigInteger.valueOf(0x10001);
    static final int defaultTests = 12;
    
    /**
     * Coordinates of the generator point given to every parameter set built from a key size; the
     * HSM key parameter path does not use them.
     */
    static final BigInteger defaultGx = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",16);
    
    static final BigInteger defaultGy = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0",16);
    
    static final SM2Point defaultG= new SM2Point(defaultGx, defaultGy);    
    /**
     * Parameters last passed to engine.init, replaced on each initialize call.
     */
    SM2KeyGenerationParameters param;
    
    SM2KeyPairGenerator engine;
    
    /**
     * Ready to use without initialize: the engine is inited with a 256-bit size, a new
     * SecureRandom and defaultG.
     */
    public KeyPairGeneratorSpi()
    {
        super("SM2");
        engine=new SM2KeyPairGenerator();
        // The engine type is fixed here; later initialize calls only re-init whichever engine was
        // chosen.
        if (SwxaProvider.isHsm(null, "KeyPairGenerator", "SM2")) {
        	engine=new SM2HsmKeyPairGenerator();
        }
        param = new SM2KeyGenerationParameters(defaultG, new SecureRandom(),256,defaultTests);
        engine.init(param);
    }
    
    /**
     * Only the key size and randomness change, while defaultG and defaultTests stay fixed, so
     * initialize(256, rnd) matches the constructor's setup except for the random source.
     */
    public void initialize(
    		int keySize,
			SecureRandom random) {        
        param = new SM2KeyGenerationParameters(defaultG, random,keySize,defaultTests);
        engine.init(param);
    }
    
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
    	if (params instanceof SM2HsmAlgorithmParameterSpec) {
    		SM2HsmAlgorithmParameterSpec sm2HsmSpec=(SM2HsmAlgorithmParameterSpec)params;
    		HsmKeyParameter hsmKeyParameter=sm2HsmSpec.getHsmKeyParameter();
    		// A supplied HSM key parameter takes precedence and the spec's key size is then not
    		// used; otherwise parameters come from the key size with the caller's random.
    		if (hsmKeyParameter != null){
    			param = new SM2KeyGenerationParameters(hsmKeyParameter);
    		}else{
	    		param = new SM2KeyGenerationParameters(defaultG, random,sm2HsmSpec.getKeySize(),defaultTests);
    		}
    		// Set on both branches, so the address from the spec always reaches the engine along
    		// with the parameters.
    		param.setHsmIP(sm2HsmSpec.getHsmIP());
            engine.init(param);
    		return;
    	}
		// Any other spec type, including null, is refused and the earlier parameters stay in
		// effect.
		throw new InvalidAlgorithmParameterException("parameter object not a SM2KeyGenParameterSpec or SM2HsmAlgorithmParameterSpec");
	}
        
    public KeyPair generateKeyPair()
    {
        // The casts expect SM2KeyParameters and SM2PrivateKeyParameters from the engine; any other
        // type throws ClassCastException.
        AsymmetricCipherKeyPair cipherKeyPair = engine.generateKeyPair();
        SM2KeyParameters _pub = (SM2KeyParameters)cipherKeyPair.getPublic();
        SM2PrivateKeyParameters _priv = (SM2PrivateKeyParameters)cipherKeyPair.getPrivate();
        JCESM2PublicKey pub = new JCESM2PublicKey(_pub);
        // The private key also receives the public parameters, so it holds both halves of the
        // pair.
        JCESM2PrivateKey priv = new JCESM2PrivateKey(_priv,_pub);

        return new KeyPair(pub, priv);
    }
    
}
