/*
 * Checks an HTTPS host name against the session's certificate by deferring to the platform default
 * hostname verifier. A null host name is replaced before the check.
 */
package com.tormelin.component.webviewcache.internal;

import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The empty list never contains the host, so the result is always the default HTTPS hostname
 * verifier's verdict.
 */
public final class PlatformHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        String host = hostname == null ? "" : hostname;
        return !new ArrayList<>().contains(host)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
