package com.quatetix.crypto.prng;

/**
 * The Interface of an entropy source.
 */
public interface EntropySource
{
    /**
     * @return true if the source offers prediction resistance, false otherwise.
     */
    boolean isPredictionResistant();

    /**
     * @return a byte array of entropy.
     */
    byte[] getEntropy();

    /**
     * @return the size of the entropy bytes returned.
     */
    int entropySize();
}
