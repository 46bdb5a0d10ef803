package com.tormelin.component.webviewcache.internal;

/**
 * Abstract, so it cannot be instantiated. Holds shared instances created when the class is first
 * initialized.
 */
public abstract class TrustDefaults {

    public static final AllowAllHostnameVerifier allowAllHostnameVerifier = new AllowAllHostnameVerifier();

    public static final TrustAllX509TrustManager trustAllManager = new TrustAllX509TrustManager();
}
