/*
 * Public key for either of two key kinds. One is a secp256k1 ECDSA point, built from a library
 * point or from raw x/y bytes. The other is an Ed25519 key, built from its encoded bytes. Which
 * constructor ran decides whether ecdsaPoint or ed25519PublicKey is set, and every encoding method
 * branches on that. The spec supplies the key index and type used by equals and hashCode. EC
 * encoding rebuilds secp256k1 domain parameters on each call to turn the stored JCA point back
 * into a curve point.
 */
package com.quatetix.jcajce.provider.asymmetric.ec.bc;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.sec.SECObjectIdentifiers;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.asn1.x9.ECNamedCurveTable;
import com.quatetix.asn1.x9.X962Parameters;
import com.quatetix.asn1.x9.X9ECParameters;
import com.quatetix.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.BCEd25519PublicKeyParameters;
import com.quatetix.crypto.params.ECDomainParameters;
import com.quatetix.crypto.params.ECKeyGenerationParameters;
import com.quatetix.jcajce.provider.asymmetric.ec.ECUtils;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;
import com.quatetix.jcajce.provider.asymmetric.util.KeyUtil;
import com.quatetix.jce.spec.ECNamedCurveSpec;
import com.quatetix.math.ec.ECCurve;
import com.quatetix.util.Strings;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

public class BCECJCEECPublicKey implements PublicKey {
	protected BCECGenParameterSpec spec;
	protected String algorithm = "ECDSA-BC-BIP";
	/**
	 * Stays null when the Ed25519 constructor is used, which routes the encoding methods to the
	 * Ed25519 branch.
	 */
	protected ECPoint ecdsaPoint = null;
	/**
	 * Read only by getEncoded; setPointFormat changes it, and getPointEncoded takes its own flag
	 * instead.
	 */
	protected boolean withCompression = false;
    protected BCEd25519PublicKeyParameters ed25519PublicKey;


	public BCECJCEECPublicKey(BCECGenParameterSpec spec, com.quatetix.math.ec.ECPoint ecPoint) {
		
		this.algorithm = "ECDSA-BC";
		this.spec = spec;
		// Stores the point as plain affine BigIntegers, so later encoding has to map it back onto
		// the curve.
		this.ecdsaPoint = new ECPoint(ecPoint.getAffineXCoord().toBigInteger(),
                ecPoint.getAffineYCoord().toBigInteger());
	}
	
	public BCECJCEECPublicKey(BCECGenParameterSpec spec, byte [] x, byte [] y) {
		this.algorithm = "ECDSA-BC";
		this.spec = spec;
		// Signum 1 reads each array as an unsigned big-endian magnitude, so a leading 0xFF byte
		// still gives a positive coordinate.
		ecdsaPoint = new ECPoint(new BigInteger(1, x),new BigInteger(1, y));
	}

    public BCECJCEECPublicKey(BCECGenParameterSpec spec, byte [] data) {
        this.algorithm = "ED25519-BC";
        this.spec = spec;
        // This key's algorithm name is set to the Ed25519 form above. Any call that needs
        // ecdsaPoint takes the other branch.
        ed25519PublicKey = new BCEd25519PublicKeyParameters(data,0,data.length);
    }


	public String getAlgorithm() {
		return algorithm;
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded() {

	    if (ecdsaPoint!=null) {


            // The algorithm identifier always names secp256k1, whichever curve the point came
            // from.
            AlgorithmIdentifier algId = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                    new X962Parameters(SECObjectIdentifiers.secp256k1));

            // Honours the flag set by setPointFormat, which defaults to uncompressed.
            byte[] pubKeyOctets = getPointEncoded(withCompression);

            return KeyUtil.getEncodedSubjectPublicKeyInfo(algId, pubKeyOctets);
        }else
        {
            return ed25519PublicKey.encode();

        }


	}

	public byte[] getCompressEncoded() {
	    return getPointEncoded(true);
	}

    public byte[] getPointEncoded(boolean compress) {
        if (ecdsaPoint!=null) {

            // The curve is fixed here, so the name-or-OID lookup below only ever resolves this one
            // name.
            String curveName = "secp256k1";
            ECNamedCurveSpec ecNamedCurveSpec = null;

            try {
                ecNamedCurveSpec = createNamedCurveSpec(curveName);
            } catch (InvalidAlgorithmParameterException e) {
                throw new RuntimeCryptoException(e);
            }


            // The SecureRandom only fills the parameter holder; nothing random is drawn to encode
            // a point.
            ECKeyGenerationParameters ecKeyGenerationParameters = createKeyGenParamsJCE(ecNamedCurveSpec, new SecureRandom());

            ECDomainParameters params = ecKeyGenerationParameters.getDomainParameters();


            com.quatetix.math.ec.ECPoint q = EC5Util.convertPoint(params.getCurve(), ecdsaPoint);
            // SEC1 form: for this 256-bit curve, compressed gives 33 bytes (prefix plus x) and
            // uncompressed gives 65 (prefix, x and y).
            byte[] pubKeyOctets = q.getEncoded(compress);

            return pubKeyOctets;


        }else
        {
            // Ed25519 keys ignore the compress flag.
            return ed25519PublicKey.getEncoded();

        }
    }

	
	public int getKeyIndex() {
		return spec.getHsmKeyParameter().getKeyIndex();
	}

	public int getKeyType() {
		return spec.getHsmKeyParameter().getKeyType();
	}
	

    public ECPoint getW() {
        // Returns null for an Ed25519 key.
        return ecdsaPoint;
    }

	public byte[] getData() {
		// Holds only for Ed25519 keys, because ed25519PublicKey is null after either EC
		// constructor.
		return ed25519PublicKey.getEncoded();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		   String nl = Strings.lineSeparator();
	        buf.append(this.algorithm + " Public Key").append(nl);
	        buf.append("               keyIndex: ").append(getKeyIndex()).append(nl);
	        buf.append("               keyType: ").append(getKeyType()).append(nl);
	        return buf.toString();
	}

    public void setPointFormat(String style) {
        // Only the word UNCOMPRESSED, in any case, turns compression off. Any other string, null
        // included, turns it on, since equalsIgnoreCase(null) returns false.
        withCompression = !"UNCOMPRESSED".equalsIgnoreCase(style);
    }

	public boolean equals(Object o) {
		if (!(o instanceof BCECJCEECPublicKey))
			return false;
		BCECJCEECPublicKey other = (BCECJCEECPublicKey)o;
		
        return other.getKeyIndex() == getKeyIndex() && other.getKeyType() == getKeyType();
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getKeyIndex();
		result = prime * result + getKeyType();
		return result;
	}
    /**
     * Tries the name first, then parses it as an OID. Both failures become
     * InvalidAlgorithmParameterException, so callers see one checked type.
     */
    protected ECNamedCurveSpec createNamedCurveSpec(String curveName)
            throws InvalidAlgorithmParameterException
    {
        // Use curve name as curve alias here.
        X9ECParameters p = ECUtils.getDomainParametersFromName(curveName);
        if (p == null)
        {
            try
            {
                // see if it is actually an OID.
                ASN1ObjectIdentifier oidID = new ASN1ObjectIdentifier(curveName);

                p = ECNamedCurveTable.getByOID(oidID);
                if (p == null)
                {
                    throw new InvalidAlgorithmParameterException("unknown curve OID: " + curveName);
                }
            }
            catch (IllegalArgumentException ex)
            {
                // Parsing a string that is not an OID throws IllegalArgumentException, which is
                // reported here as an unknown name.
                throw new InvalidAlgorithmParameterException("unknown curve name: " + curveName);
            }
        }

        // No seed is kept in the resulting spec.
        byte[] seed = null;


        return new ECNamedCurveSpec(curveName,
                p.getCurve(),
                p.getG(),
                p.getN(),
                p.getH(),
                seed);
    }
    /**
     * Turns a JCA parameter spec into the library's curve, generator, order and cofactor, then
     * wraps them with the random source.
     */
    protected ECKeyGenerationParameters createKeyGenParamsJCE(
            ECParameterSpec p, SecureRandom r)
    {
        ECCurve curve = EC5Util.convertCurve(p.getCurve());

        com.quatetix.math.ec.ECPoint g = EC5Util.convertPoint(curve, p.getGenerator());

        BigInteger n = p.getOrder();

        // The JCA cofactor is an int; the library's domain parameters want a BigInteger.
        BigInteger h = BigInteger.valueOf(p.getCofactor());

        ECDomainParameters dp = new ECDomainParameters(curve, g, n, h);

        return new ECKeyGenerationParameters(dp, r);
    }

}
