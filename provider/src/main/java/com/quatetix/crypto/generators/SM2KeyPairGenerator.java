/*
 * Produces SM2 key pairs by asking SM2Soft for a 96-byte block and splitting it into a private
 * scalar and the coordinates of the public point. init must run first, because generateKeyPair
 * reads the parameters that init stores. init rejects strengths of 65536 or more, and
 * generateKeyPair accepts only 256.
 */
package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.AsymmetricCipherKeyPairGenerator;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.engines.SM2Soft;
import com.quatetix.crypto.params.SM2KeyGenerationParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.Arrays;

public class SM2KeyPairGenerator
    implements AsymmetricCipherKeyPairGenerator
{
    /**
     * Set by init; generateKeyPair dereferences it, so calling generateKeyPair before init fails
     * with a NullPointerException.
     */
    private SM2KeyGenerationParameters param;


    public AsymmetricCipherKeyPair generateKeyPair()
    {
        int strength = param.getStrength();
        if(strength != 256)
        {
            throw new RuntimeCryptoException("Invalid key length,strength = "+strength);
        }
        SM2Soft sm2 = new SM2Soft();
        // Output layout: d || x || y, 32 bytes each
        byte[] keyPair = sm2.generateKeyPair();
        byte[] d = Arrays.copyOfRange(keyPair, 0, 32);
        byte[] x = Arrays.copyOfRange(keyPair, 32, 64);
        byte[] y = Arrays.copyOfRange(keyPair, 64, 96);
        // Signum 1 reads each 32-byte slice as an unsigned big-endian integer, so a slice whose
        // first byte is 0x80 or more still yields a positive value.
        BigInteger biD = new BigInteger(1,d);
        BigInteger biX = new BigInteger(1,x);
        BigInteger biY = new BigInteger(1,y);
        // Both halves carry the same X and Y; only the private half also holds d.
        return new AsymmetricCipherKeyPair(
                new SM2KeyParameters(strength,false,biX,biY),
                new SM2PrivateKeyParameters(strength,biX,biY,biD));
    }

    public void init(
    		KeyGenerationParameters parameters)
    {
        this.param = (SM2KeyGenerationParameters)parameters;
        // 1 << 16 is 65536, so a strength of 512, for example, passes here but is refused later by
        // generateKeyPair.
        if(this.param.getStrength() >= 1 << 16){
            throw new InvalidParameterException("Key length too long error");
        }
    }
}
