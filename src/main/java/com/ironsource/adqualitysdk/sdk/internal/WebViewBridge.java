package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.WeakHashMap;

public final class WebViewBridge implements WebEventListener {

    public static final WeakHashMap instances;

    static {
        StringFog.decrypt("", "");
        instances = new WeakHashMap<>();
    }

    public final HashSet<WebEventListener> listeners = new HashSet<>();
    public final String bridgeName;
    public final WeakViewHolder controller;

    public WebViewBridge(WebView loader, String name) {
        this.bridgeName = name;
        this.controller = new WeakViewHolder(loader);
        attach();
        new PromptWebChromeClient(this);
        WebView view = (WebView) controller.viewRef.get();
        if (view != null) {
            try {
                WebViewClients.createChromeClient(view);
            } catch (Exception e) {
                ErrorReporter.report(
                        WeakViewHolder.TAG,
                        StringFog.decrypt("", ""),
                        e,
                        false
                );
            }
        }
    }

    public final void attach() {
        WeakViewHolder holder = controller;
        InterceptWebViewClient handler = new InterceptWebViewClient(this);
        WebView view = (WebView) holder.viewRef.get();
        boolean loaded = false;
        if (view != null) {
            try {
                WebViewClient cached = WebViewClients.createWebViewClient(view);
                DelegatingWebViewClient wrapper = new DelegatingWebViewClient(cached, handler);
                holder.cachedView = new WeakReference<>(wrapper);
                view.setWebViewClient(wrapper);
                loaded = true;
            } catch (Exception e) {
                ErrorReporter.report(
                        WeakViewHolder.TAG,
                        StringFog.decrypt("", ""),
                        e,
                        false
                );
            }
        }
        holder.loaded = loaded;
    }

    @Override
    public final void onUrlLoad(WebView view, String url) {
        for (WebEventListener listener : new HashSet<>(listeners)) {
            if (listener != null) {
                listener.onUrlLoad(view, url);
            }
        }
    }

    @Override
    public final void onUrlNavigate(WebView view, String url, boolean newSession) {
        for (WebEventListener listener : new HashSet<>(listeners)) {
            if (listener != null) {
                listener.onUrlNavigate(view, url, newSession);
            }
        }
    }

    @Override
    public final void onJsMessage(WebView view, String name, String message) {
        for (WebEventListener listener : new HashSet<>(listeners)) {
            if (listener != null) {
                listener.onJsMessage(view, name, message);
            }
        }
    }

    @Override
    public final void onPageEvent(WebView view) {
        for (WebEventListener listener : new HashSet<>(listeners)) {
            if (listener != null) {
                listener.onPageEvent(view);
            }
        }
    }

}
