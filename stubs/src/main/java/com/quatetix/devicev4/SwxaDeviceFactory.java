/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;

/**
 * Hands out the device.
 */
public class SwxaDeviceFactory {
    private static final ISDSCrypto DEVICE = new SwxaDevice();

    /**
     * The one in-process device; hsmIP arguments select no other.
     */
    public static ISDSCrypto getInstance() throws CryptoException {
        return DEVICE;
    }
}
