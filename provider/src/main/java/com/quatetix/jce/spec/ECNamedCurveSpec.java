package com.quatetix.jce.spec;

import com.quatetix.crypto.params.ECDomainParameters;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;
import com.quatetix.math.ec.ECCurve;
import com.quatetix.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.spec.EllipticCurve;

/**
 * A JDK EC parameter spec that carries the name of its curve: Bouncy Castle's, plus a constructor
 * from domain parameters.
 */
public class ECNamedCurveSpec
    extends java.security.spec.ECParameterSpec
{
    private String name;

    public ECNamedCurveSpec(
        String                              name,
        EllipticCurve                       curve,
        java.security.spec.ECPoint          g,
        BigInteger                          n,
        BigInteger                          h)
    {
        super(curve, g, n, h.intValue());

        this.name = name;
    }

    public ECNamedCurveSpec(
        String                              name,
        ECCurve                             curve,
        ECPoint                             g,
        BigInteger                          n,
        BigInteger                          h,
        byte[]                              seed)
    {
        this(name, new EllipticCurve(EC5Util.convertField(curve.getField()), curve.getA().toBigInteger(),
            curve.getB().toBigInteger(), seed), EC5Util.convertPoint(g), n, h);
    }

    /**
     * The spec of the named curve with the given domain parameters, seed included.
     */
    public ECNamedCurveSpec(
        String                              name,
        ECDomainParameters                  domainParameters)
    {
        this(name, domainParameters.getCurve(), domainParameters.getG(), domainParameters.getN(),
            domainParameters.getH(), domainParameters.getSeed());
    }

    /**
     * return the name of the curve the EC domain parameters belong to.
     */
    public String getName()
    {
        return name;
    }
}
