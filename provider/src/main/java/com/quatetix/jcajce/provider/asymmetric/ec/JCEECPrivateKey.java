/*
 * Adds two things to the Bouncy Castle EC private key: a constructor that takes a PKCS#8 key spec,
 * and two curve queries. Every constructor passes its arguments straight to the superclass; the
 * PKCS#8 one first builds a temporary key to pass on. getBits and getCurveType call the static
 * helpers of JCEECPublicKey on this key's own spec, so a public key and a private key on the same
 * curve report the same values.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.jcajce.provider.config.ProviderConfiguration;
import com.quatetix.jce.spec.ECParameterSpec;
import com.quatetix.jce.spec.ECPrivateKeySpec;

import java.io.IOException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * EC private key of this provider: Bouncy Castle's, also built from a PKCS#8 encoding, with the
 * bits and device curve type of its curve.
 */
public class JCEECPrivateKey
    extends BCECPrivateKey
{
    /**
     * Fixed serialization identifier; changing it makes keys serialized earlier fail to
     * deserialize.
     */
    static final long serialVersionUID = 681271813593996277L;

    public JCEECPrivateKey(
        String                              algorithm,
        ECPrivateKeyParameters              params,
        JCEECPublicKey                      pubKey,
        java.security.spec.ECParameterSpec  spec,
        ProviderConfiguration               configuration)
    {
        super(algorithm, params, pubKey, spec, configuration);
    }

    public JCEECPrivateKey(
        String                  algorithm,
        ECPrivateKeyParameters  params,
        JCEECPublicKey          pubKey,
        ECParameterSpec         spec,
        ProviderConfiguration   configuration)
    {
        super(algorithm, params, pubKey, spec, configuration);
    }

    public JCEECPrivateKey(
        String                  algorithm,
        ECPrivateKeyParameters  params,
        ProviderConfiguration   configuration)
    {
        super(algorithm, params, configuration);
    }

    public JCEECPrivateKey(
        String                  algorithm,
        PrivateKeyInfo          info,
        ProviderConfiguration   configuration)
        throws IOException
    {
        super(algorithm, info, configuration);
    }

    public JCEECPrivateKey(
        String                  algorithm,
        PKCS8EncodedKeySpec     spec,
        ProviderConfiguration   configuration)
    {
        // decode is static because it runs as an argument to super, before this object exists. The
        // decoded key goes to the superclass constructor that takes an existing key.
        super(algorithm, decode(spec, configuration));
    }

    public JCEECPrivateKey(
        String                  algorithm,
        ECPrivateKeySpec        spec,
        ProviderConfiguration   configuration)
    {
        super(algorithm, spec, configuration);
    }

    public JCEECPrivateKey(
        String                              algorithm,
        java.security.spec.ECPrivateKeySpec spec,
        ProviderConfiguration               configuration)
    {
        super(algorithm, spec, configuration);
    }

    private static BCECPrivateKey decode(PKCS8EncodedKeySpec spec, ProviderConfiguration configuration)
    {
        try
        {
            // The temporary key is always built with the name EC; the caller's algorithm only
            // reaches the outer super call.
            return new BCECPrivateKey("EC", PrivateKeyInfo.getInstance(spec.getEncoded()), configuration);
        }
        catch (IOException e)
        {
            // A parse failure comes out unchecked, with its cause kept, because this constructor
            // declares no IOException.
            throw new IllegalArgumentException("invalid EC private key: " + e.getMessage(), e);
        }
    }

    /**
     * The field size of the key's curve, e.g. 256 for P-256.
     */
    public int getBits()
    {
        // Reads the field size from the spec that engineGetSpec returns, through the helper shared
        // with the public key.
        return JCEECPublicKey.getBits(engineGetSpec());
    }

    /**
     * The device curve type of the key's named curve, or 0 for a curve that has none.
     */
    public int getCurveType()
    {
        return JCEECPublicKey.getCurveType(engineGetSpec());
    }
}
