package com.ironsource.adqualitysdk.sdk.internal;

import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

public abstract class EventAdapter implements EventCallback {

    @Override
    public void onAdLoaded(JSONObject jsonObject, View view, Callback callback, Object host) {
        handleLoaded(jsonObject, (WebView) view, callback, (View) host);
    }

    @Override
    public void onAdShown(JSONObject jsonObject, View view, Object host) {
        handleShown(jsonObject, (WebView) view, (View) host);
    }

    @Override
    public void onAdClicked(JSONObject jsonObject, View view, Object host) {
        handleClicked(jsonObject, (WebView) view, (View) host);
    }

    @Override
    public void onAdReward(JSONObject jsonObject, View view, Callback callback, Object host) {
        handleReward(jsonObject, (WebView) view, callback, (View) host);
    }

    @Override
    public void onAdClosed(JSONObject jsonObject, View view, Object host) {
        handleClosed(jsonObject, (WebView) view, (View) host);
    }

    @Override
    public void onAdFailed(JSONObject jsonObject, View view, Object host) {
        handleFailed(jsonObject, (WebView) view, (View) host);
    }

    @Override
    public void onAdExpired(JSONObject jsonObject, View view, Object host) {
        handleExpired(jsonObject, (WebView) view, (View) host);
    }

    @Override
    public void onAdCompleted(JSONObject jsonObject, View view, JsBridge bridge, Object host) {
        handleCompleted(jsonObject, (WebView) view, bridge, (View) host);
    }

    public abstract void handleReward(JSONObject eventProps, WebView webView, Callback callback, View view);

    public abstract void handleCompleted(JSONObject eventProps, WebView webView, JsBridge callback, View view);

    public abstract void handleClicked(JSONObject eventProps, WebView webView, View view);

    public abstract void handleLoaded(JSONObject eventProps, WebView webView, Callback callback, View view);

    public abstract void handleFailed(JSONObject eventProps, WebView webView, View view);

    public abstract void handleClosed(JSONObject eventProps, WebView webView, View view);

    public abstract void handleShown(JSONObject eventProps, WebView webView, View view);

    public abstract void handleExpired(JSONObject eventProps, WebView webView, View view);
}
