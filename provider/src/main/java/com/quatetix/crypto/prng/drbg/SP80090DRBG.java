package com.quatetix.crypto.prng.drbg;

/**
 * The interface respected by DRBGs as defined in SP 800-90.
 */
public interface SP80090DRBG
{
    /**
     * @return the block size of the DRBG.
     */
    int getBlockSize();

    /**
     * Populate a passed in array with random data.
     * 
     * @param output output array for generated bits.
     * @param additionalInput additional input to be added to the DRBG in this step.
     * @param predictionResistant true if a reseed should be forced, false otherwise.
     * 
     * @return number of bits generated.
     */
    int generate(byte[] output, byte[] additionalInput, boolean predictionResistant);

    /**
     * Reseed the DRBG.
     * 
     * @param additionalInput additional input to be added to the DRBG in this step.
     */
    void reseed(byte[] additionalInput);
}
