/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.hsm.saf;

/**
 * A SAF call failed.
 */
public class SAFException extends Exception {
    private static final long serialVersionUID = 1L;

    public SAFException(String message, Throwable cause) {
        super(message, cause);
    }
}
