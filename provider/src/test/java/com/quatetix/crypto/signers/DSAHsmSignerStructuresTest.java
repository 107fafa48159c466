/*
 * Checks which device private key form DSAHsmSigner picks by key size: up to 2048 bits it is not a
 * DSArefPrivateKeyEx, and above that it is.
 */
package com.quatetix.crypto.signers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.crypto.params.DSAParameters;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyEx;

import java.math.BigInteger;

import org.junit.Test;

public class DSAHsmSignerStructuresTest {
    private static boolean ex(int bits) {
        // p = 2^(bits-1) has exactly the bit length asked for, and the key records the same bits
        // value; at 2049 the Ex form must be chosen.
        DSAParameters params = new DSAParameters(BigInteger.ONE.shiftLeft(bits - 1), BigInteger.TEN, BigInteger.ONE);
        DSAPrivateKeyParameters key = new DSAPrivateKeyParameters(bits, BigInteger.TEN, params);
        DSAHsmSigner signer = new DSAHsmSigner();
        signer.init(true, key);
        return signer.getIDSARefPrivateKey(key) instanceof DSArefPrivateKeyEx;
    }

    @Test
    public void liteUpToTwoThousandFortyEightBitsExAbove() {
        assertFalse(ex(1024));
        assertFalse(ex(2048));
        assertTrue(ex(2049));
        assertTrue(ex(3072));
    }
}
