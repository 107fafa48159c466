package com.quatetix.jcajce.provider.keystore.swks;

import com.quatetix.jcajce.provider.keystore.bc.BcKeyStoreSpi;

/**
 * The software keystore beside the HSM ones: private keys with their certificate chains,
 * certificates and secret keys, saved to a stream under a password.
 */
public class SWKSKeyStore {

  public static class SwxaStore extends BcKeyStoreSpi.Std {

  }

}
