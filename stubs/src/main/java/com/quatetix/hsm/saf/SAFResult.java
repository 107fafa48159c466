/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.hsm.saf;

/**
 * The result of a SAF call: code 0 and the output data on success.
 */
public class SAFResult {
    private final int resultCode;
    private final byte[] data;

    public SAFResult(int resultCode, byte[] data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public byte[] getData() {
        return data;
    }
}
