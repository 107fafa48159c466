package com.quatetix.crypto;

import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.security.SecureRandom;

/**
 * The base class for parameters to key generators: a source of randomness and a strength, or a
 * key held in the HSM, and the address of the HSM to use.
 */
public class KeyGenerationParameters {
    private SecureRandom random;
    private int strength;
    private HsmKeyParameter hsmKeyParameter;
    private String hsmIP;

    /**
     * @param random   the random byte source.
     * @param strength the size, in bits, of the keys we want to produce.
     */
    public KeyGenerationParameters(SecureRandom random, int strength) {
        this.random = random;
        this.strength = strength;
    }

    /**
     * Names a key held in the HSM. The strength carries its packed index in bits 16 and up, as the
     * generators that read an index from the strength expect.
     */
    public KeyGenerationParameters(HsmKeyParameter hsmKeyParameter) {
        this(null, hsmKeyParameter.getsIndex() << 16);
        this.hsmKeyParameter = hsmKeyParameter;
    }

    public SecureRandom getRandom() {
        return random;
    }

    public int getStrength() {
        return strength;
    }

    /**
     * null unless the parameters name a key held in the HSM.
     */
    public HsmKeyParameter getHsmKeyParameter() {
        return hsmKeyParameter;
    }

    /**
     * null means the default HSM.
     */
    public String getHsmIP() {
        return hsmIP;
    }

    public void setHsmIP(String hsmIP) {
        this.hsmIP = hsmIP;
    }
}
