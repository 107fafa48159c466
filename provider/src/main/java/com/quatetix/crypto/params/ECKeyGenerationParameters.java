/*
 * Carries what an EC key generator needs: the domain parameters and an optional curve name. The
 * strength passed to the base class comes from the bit length of the curve order.
 */
package com.quatetix.crypto.params;

import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.security.SecureRandom;

public class ECKeyGenerationParameters extends KeyGenerationParameters {
    private ECDomainParameters domainParams;
    private String curveType;

    public String getCurveType() {
        return curveType;
    }

    public ECKeyGenerationParameters(
            ECDomainParameters domainParams,
            SecureRandom random) {
        // For example, a 256-bit order n gives a strength of 256. A null domainParams throws here.
        super(random, domainParams.getN().bitLength());
        this.domainParams = domainParams;
    }

    public ECKeyGenerationParameters(String curveType, ECDomainParameters domainParams, SecureRandom random) {
        super(random, domainParams.getN().bitLength());
        this.domainParams = domainParams;
        this.curveType = curveType;
    }

    /**
     * The HSM form leaves domainParams and curveType null, so getDomainParameters returns null.
     */
    public ECKeyGenerationParameters(HsmKeyParameter hsmKeyParameter) {
        super(hsmKeyParameter);
    }

    public ECDomainParameters getDomainParameters() {
        return domainParams;
    }

}
