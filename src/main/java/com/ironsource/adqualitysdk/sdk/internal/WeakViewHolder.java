package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.ref.WeakReference;

public final class WeakViewHolder {
    public boolean loaded;
    public final WeakReference viewRef;
    public static final String TAG = StringFog.decrypt("", "");
    public WeakReference cachedView;

    public WeakViewHolder(WebView webView) {

        viewRef = new WeakReference(webView);
    }
}
