/*
 * Adds two things to the Bouncy Castle EC public key: a constructor that takes an X.509 key spec,
 * and two curve queries. Every constructor passes its arguments through unchanged; the X.509 one
 * parses the encoding and reuses the SubjectPublicKeyInfo constructor. The static getBits and
 * getCurveType work on any ECParameterSpec, and the private key class calls them as well, so both
 * key kinds derive bits and curve type the same way.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.jcajce.provider.config.ProviderConfiguration;
import com.quatetix.jce.spec.ECNamedCurveParameterSpec;
import com.quatetix.jce.spec.ECParameterSpec;
import com.quatetix.jce.spec.ECPublicKeySpec;

import java.security.spec.X509EncodedKeySpec;

/**
 * EC public key of this provider: Bouncy Castle's, also built from an X.509 encoding, with the
 * bits and device curve type of its curve.
 */
public class JCEECPublicKey
    extends BCECPublicKey
{
    static final long serialVersionUID = 2422789860422731813L;

    public JCEECPublicKey(
        String                              algorithm,
        ECPublicKeyParameters               params,
        java.security.spec.ECParameterSpec  spec,
        ProviderConfiguration               configuration)
    {
        super(algorithm, params, spec, configuration);
    }

    public JCEECPublicKey(
        String                  algorithm,
        ECPublicKeyParameters   params,
        ECParameterSpec         spec,
        ProviderConfiguration   configuration)
    {
        super(algorithm, params, spec, configuration);
    }

    public JCEECPublicKey(
        String                  algorithm,
        ECPublicKeyParameters   params,
        ProviderConfiguration   configuration)
    {
        super(algorithm, params, configuration);
    }

    public JCEECPublicKey(
        String                  algorithm,
        SubjectPublicKeyInfo    info,
        ProviderConfiguration   configuration)
    {
        super(algorithm, info, configuration);
    }

    public JCEECPublicKey(
        String                  algorithm,
        X509EncodedKeySpec      spec,
        ProviderConfiguration   configuration)
    {
        // The encoding is parsed into a SubjectPublicKeyInfo inside the this() argument, before
        // any superclass work. Unlike the private key's PKCS#8 path, no IOException needs wrapping
        // here.
        this(algorithm, SubjectPublicKeyInfo.getInstance(spec.getEncoded()), configuration);
    }

    public JCEECPublicKey(
        String                              algorithm,
        java.security.spec.ECPublicKeySpec  spec,
        ProviderConfiguration               configuration)
    {
        super(algorithm, spec, configuration);
    }

    public JCEECPublicKey(
        String                  algorithm,
        ECPublicKeySpec         spec,
        ProviderConfiguration   configuration)
    {
        super(algorithm, spec, configuration);
    }

    /**
     * The field size of the key's curve, e.g. 256 for P-256.
     */
    public int getBits()
    {
        return getBits(engineGetSpec());
    }

    /**
     * The device curve type of the key's named curve (ECUtils.getSwCurveType), or 0 for a curve
     * that has none.
     */
    public int getCurveType()
    {
        return getCurveType(engineGetSpec());
    }

    static int getBits(ECParameterSpec spec)
    {
        // This is the size of the curve's field, not of its order: for P-256 both are 256, and for
        // P-521 the result is 521.
        return spec.getCurve().getFieldSize();
    }

    static int getCurveType(ECParameterSpec spec)
    {
        // Only a named-curve spec carries a name to look up, so an explicit curve with the same
        // parameters as a named one still returns 0.
        if (spec instanceof ECNamedCurveParameterSpec)
        {
            try
            {
                return ECUtils.getSwCurveType(((ECNamedCurveParameterSpec)spec).getName());
            }
            catch (RuntimeException e)
            {
                // a named curve the device does not know
            }
        }
        // An explicit curve and a name that ECUtils rejects both end here, so a caller sees 0
        // either way and cannot tell the two cases apart.
        return 0;
    }
}
