/*
 * Wraps the system's default X509 trust manager and forwards client checks, server checks and the
 * accepted issuer list to it unchanged. The delegate is looked up once per instance, when the
 * field initializer runs. Constructing this class therefore throws IllegalStateException if the
 * factory cannot start or the platform offers no X509 manager.
 */
package com.tormelin.component.webviewcache.internal;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every check is delegated to the platform's default X509 trust manager, so certificates are
 * judged exactly as the system judges them.
 */
public final class PlatformX509TrustManager implements X509TrustManager {

    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    // Looks up the system's default X509 trust manager to delegate certificate checks to.
    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            // The first X509 manager in the factory's list is taken, and trust managers of other
            // kinds are skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
