/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.api;

/**
 * A device call failed.
 */
public class CryptoException extends Exception {
    private static final long serialVersionUID = 1L;

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
