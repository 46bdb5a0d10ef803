/*
 * Exposes one shared platform hostname verifier and one platform X.509 trust manager as static
 * constants.
 */
package com.tormelin.component.webviewcache.internal;

public abstract class TrustDefaults {

    public static final PlatformHostnameVerifier platformHostnameVerifier = new PlatformHostnameVerifier();

    public static final PlatformX509TrustManager platformTrustManager = new PlatformX509TrustManager();
}
