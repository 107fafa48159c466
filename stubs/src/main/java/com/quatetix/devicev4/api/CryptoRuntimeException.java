/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.api;

/**
 * Unchecked failure of the device library.
 */
public class CryptoRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CryptoRuntimeException(String message) {
        super(message);
    }
}
