package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.sec.SECObjectIdentifiers;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.asn1.x9.ECNamedCurveTable;
import com.quatetix.asn1.x9.X962Parameters;
import com.quatetix.asn1.x9.X9ECParameters;
import com.quatetix.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.ECDomainParameters;
import com.quatetix.crypto.params.ECKeyGenerationParameters;
import com.quatetix.jcajce.provider.asymmetric.ec.ECUtils;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;
import com.quatetix.jcajce.provider.asymmetric.util.KeyUtil;
import com.quatetix.jce.interfaces.ECPointEncoder;
import com.quatetix.jce.spec.ECNamedCurveSpec;
import com.quatetix.math.ec.ECCurve;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.Strings;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * ECDSA-BC-BIP 公钥 (secp256k1)
 *
 */
public class SwBCBipJCEECPublicKey implements ECPublicKey, ECPointEncoder{

    
	static final long serialVersionUID = 2422789860422731812L;
	private String algorithm = "ECDSA-BC-BIP";
    /**
     * Points are encoded uncompressed until setPointFormat selects otherwise.
     */
    private boolean          withCompression = false;
	private ECPoint w = null;
	
    private int keyIndex;
    private String keyPath;

    
    /**
     * The coordinates come from the device as raw byte arrays and are kept as affine BigIntegers
     * in w.
     */
    public SwBCBipJCEECPublicKey(SwBCBipAlgorithmParameterSpec spec, byte[] x, byte[] y){
    	this.keyIndex=spec.getKeyIndex();
    	this.keyPath=spec.getKeyPath();
    	BigInteger bx = BigIntegerUitl.toPositiveInteger(x);
       	BigInteger by = BigIntegerUitl.toPositiveInteger(y);
       	
    	w = new ECPoint(bx,by);
    }
    
    @Override
    public String getAlgorithm()
    {
        return this.algorithm;
    }

    @Override
    public String getFormat()
    {
        return "X.509";
    }

    @Override
    public byte[] getEncoded()
    {
    	
    	// The encoding always names id-ecPublicKey with the secp256k1 OID, whatever point w holds.
    	AlgorithmIdentifier algId = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                new X962Parameters(SECObjectIdentifiers.secp256k1));
    	
    	byte[] pubKeyOctets = getPointEncoded(withCompression);
    	
    	return KeyUtil.getEncodedSubjectPublicKeyInfo(algId, pubKeyOctets);
    	
    }

    /**
     * Always compressed, whatever setPointFormat chose. For secp256k1 this is 33 bytes: a
     * 0x02/0x03 prefix plus 32-byte X. The uncompressed form is 65 bytes: 0x04, X and Y.
     */
    public byte[] getCompressEncoded()
    {
    	
    	return getPointEncoded(true);
    }
    
    /**
     * Rebuilds the secp256k1 domain parameters on every call. Only getDomainParameters() is read,
     * so the SecureRandom passed along plays no part in the encoding.
     */
    private byte[] getPointEncoded(boolean compress){

		String curveName="secp256k1";
        ECNamedCurveSpec ecNamedCurveSpec = null;
		try {
			ecNamedCurveSpec = createNamedCurveSpec(curveName);
		} catch (InvalidAlgorithmParameterException e) {
			// The lookup failure is wrapped unchecked, because getEncoded cannot declare a checked
			// exception.
			throw new RuntimeCryptoException(e);
		}
		
		 
		ECKeyGenerationParameters ecKeyGenerationParameters = createKeyGenParamsJCE(ecNamedCurveSpec, new SecureRandom());
		
        ECDomainParameters params = ecKeyGenerationParameters.getDomainParameters();
        
        // Maps w onto the library curve so the point can produce SEC1 octets.
        com.quatetix.math.ec.ECPoint q = EC5Util.convertPoint(params.getCurve(), w);
        
        byte[] pubKeyOctets = q.getEncoded(compress);
        
        return pubKeyOctets;
    }

    @Override
    public ECPoint getW()
    {
        return w;
    }

	

	
	/**
	 * 密钥索引
	 */
	public int getKeyIndex() {
		return keyIndex;
	}
	/**
	 * 路径
	 */
	public String getKeyPath() {
		return keyPath;
	}

	 @Override
	 public String toString()
	    {
		 StringBuffer buf = new StringBuffer();
	        String nl = Strings.lineSeparator();

	        	buf.append("ECDSA-BC-BIP Public Key").append(nl);
	        	buf.append("               keyIndex: ").append(this.keyIndex).append(nl);
	        	buf.append("               keyPath : ").append(this.keyPath).append(nl);
	        
	        return buf.toString();
	    }

	 
	 /**
	     * Configure the mechanism for encoding points based on named curves
	     * @param style string describing point format to use
	     */
	    @Override
	    public void setPointFormat(
	            String style)
	        {
	            // Every style other than "UNCOMPRESSED" (case-insensitive), including null, turns
	            // compression on.
	            withCompression = !("UNCOMPRESSED".equalsIgnoreCase(style));
	        }

	    /**
	     * Identity is index plus path. The point is not compared.
	     */
	    @Override
	    public boolean equals(Object o){
	    	if(!(o instanceof SwBCBipJCEECPublicKey)) {
				return false;
			}
			SwBCBipJCEECPublicKey swBCBipJCEECPublicKey = (SwBCBipJCEECPublicKey)o;
			return (swBCBipJCEECPublicKey.getKeyIndex() == keyIndex && swBCBipJCEECPublicKey.getKeyPath().equals(keyPath));
	    }
	    
	    @Override
	    public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + keyIndex;
			result = prime * result + keyPath.hashCode();
			return result;
		}
	    
	    /**
	     * Throws even though the curve is fixed as secp256k1.
	     */
	    @Override
	    public ECParameterSpec getParams() {
			throw new UnsupportedOperationException( "getParams unsupported" );
		}

	    /**
	     * Name lookup is tried first. Only when it returns null is the string parsed as an OID.
	     * The resulting spec carries no seed.
	     */
	    protected ECNamedCurveSpec createNamedCurveSpec(String curveName)
		        throws InvalidAlgorithmParameterException
		    {
		        //
		        // try the name based lookup first
		        //
		        X9ECParameters p = ECUtils.getDomainParametersFromName(curveName);
		        
		        //
		        // if that fails, treat the name as an OID
		        //
		        if (p == null)
		        {
		            try
		            {
		                ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(curveName);

		                p = ECNamedCurveTable.getByOID(oid);

		                if (p == null)
		                {
		                    throw new InvalidAlgorithmParameterException("unknown curve OID: " + curveName);
		                }
		            }
		            catch (IllegalArgumentException ex)
		            {
		                // A string that is not a valid OID makes the OID constructor throw
		                // IllegalArgumentException, reported here as an unknown name.
		                throw new InvalidAlgorithmParameterException("unknown curve name: " + curveName);
		            }
		        }

		        byte[] seed = null;

		        return new ECNamedCurveSpec(
		            curveName,
		            p.getCurve(),
		            p.getG(),
		            p.getN(),
		            p.getH(),
		            seed);
		    }
	    
		/**
		 * Converts the JCA spec into library domain parameters. The int cofactor is widened to
		 * BigInteger.
		 */
		protected ECKeyGenerationParameters createKeyGenParamsJCE(ECParameterSpec p, SecureRandom r)
		    {
		        ECCurve c = EC5Util.convertCurve(p.getCurve());
		        com.quatetix.math.ec.ECPoint g = EC5Util.convertPoint(c, p.getGenerator());
		        BigInteger n = p.getOrder();
		        BigInteger h = BigInteger.valueOf(p.getCofactor());

		        ECDomainParameters dp = new ECDomainParameters(c, g, n, h);

		        return new ECKeyGenerationParameters(dp, r);
		    }

}
