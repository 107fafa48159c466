/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4.log;

import java.util.logging.Logger;

/**
 * The logger shared by the device library and its callers.
 */
public class CryptoLogger {
    public static final Logger logger = Logger.getLogger("com.quatetix.devicev4");
}
