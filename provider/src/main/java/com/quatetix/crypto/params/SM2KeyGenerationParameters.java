/*
 * Carries what an SM2 key generator needs: a base point, a randomness source, a strength and a
 * certainty value. The other constructor defers to HSM-side key parameters instead.
 */
package com.quatetix.crypto.params;

import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.security.SecureRandom;

public class SM2KeyGenerationParameters extends KeyGenerationParameters {

    private SM2Point G;
    private int certainty;

    public SM2KeyGenerationParameters(
            SM2Point G,
            SecureRandom random,
            int strength,
            int certainty) {
        super(random, strength);
        // Java requires the base constructor to run first, so the check fails only after it. A
        // strength of 11 throws, while 12 passes.
        if (strength < 12) {
            throw new IllegalArgumentException("key strength too small,strength " + strength);
        }
        this.G = G;
        // Stored as given, with no range check.
        this.certainty = certainty;
    }

    public SM2KeyGenerationParameters(HsmKeyParameter hsmKeyParameter) {
        // This form leaves G null and certainty 0.
        super(hsmKeyParameter);
    }

    public SM2Point getG() {
        return G;
    }

    public int getCertainty() {
        return this.certainty;
    }
}
