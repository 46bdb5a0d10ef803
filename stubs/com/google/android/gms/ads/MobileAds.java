// Stand-in for Google Mobile Ads (play-services-ads): no ad network is reached; calls complete on the main thread as the SDK reports them.
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // No mediation adapters are bundled, so the status map is empty.
        InitializationStatus status = new InitializationStatus(new HashMap<>());
        if (listener != null) StandIn.post(() -> listener.onInitializationComplete(status));
    }

    /**
     * Does nothing here, unlike the SDK, which registers the WebView for ads.
     */
    public static void registerWebView(WebView webView) {
    }
}
