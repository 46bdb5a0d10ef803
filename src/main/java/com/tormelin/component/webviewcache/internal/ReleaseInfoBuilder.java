/*
 * Builds, in its constructor, an OkHttpClient with 20-second connect and read timeouts and the
 * host name verifier from TrustDefaults. The client also gets a TLS socket factory tied to
 * TrustDefaults' trust manager. The static volatile instance field lets one built object be shared
 * across threads; this class never assigns it itself.
 */
package com.tormelin.component.webviewcache.internal;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient that loads the WebView's resources.
 */
public final class ReleaseInfoBuilder {

    public static volatile ReleaseInfoBuilder instance;

    public final OkHttpClient client;

    public ReleaseInfoBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .hostnameVerifier(TrustDefaults.platformHostnameVerifier);
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{TrustDefaults.platformTrustManager}, null);
            // OkHttp is given the same trust manager that initialized the SSL context, so its
            // checks match the socket factory's.
            builder.sslSocketFactory(sslContext.getSocketFactory(), TrustDefaults.platformTrustManager);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        client = builder.build();
    }
}
