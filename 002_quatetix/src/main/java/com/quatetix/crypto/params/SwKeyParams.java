package com.quatetix.crypto.params;

/**
 * Implemented by AsymmetricKeyParameter. Unset values read as 0 or null.
 */
public interface SwKeyParams {
    int getKeyIndex();
    int getKeyType();
    int getBits();
    String getHsmIP();
}
