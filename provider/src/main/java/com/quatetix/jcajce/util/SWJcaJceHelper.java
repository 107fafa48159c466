package com.quatetix.jcajce.util;

import com.quatetix.jce.provider.SwxaProvider;

import java.security.Provider;
import java.security.Security;

/**
 * A JCA/JCE helper that refers to this provider: the one registered under its name, else a private
 * instance.
 */
public class SWJcaJceHelper extends ProviderJcaJceHelper {
    private static Provider swxaProvider;

    public SWJcaJceHelper() {
        super(getSwxaProvider());
    }

    private static synchronized Provider getSwxaProvider() {
        Provider registered = Security.getProvider(SwxaProvider.PROVIDER_NAME);
        if (registered != null) {
            return registered;
        }
        if (swxaProvider == null) {
            swxaProvider = new SwxaProvider();
        }
        return swxaProvider;
    }
}
