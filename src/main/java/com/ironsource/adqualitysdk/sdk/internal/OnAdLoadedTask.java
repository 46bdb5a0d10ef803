package com.ironsource.adqualitysdk.sdk.internal;

import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;

public final class OnAdLoadedTask extends BaseTask {
    public final EventCallback eventCallback;
    public final JSONObject json;
    public final View view;
    public final Callback callback;
    public final KeyEvent.Callback keyEventCallback;

    public OnAdLoadedTask(EventCallback eventCallback, JSONObject json, View view, Callback callback, KeyEvent.Callback keyEventCallback) {
        this.eventCallback = eventCallback;
        this.json = json;
        this.view = view;
        this.callback = callback;
        this.keyEventCallback = keyEventCallback;
    }

    @Override
    public final void run() {
        eventCallback.onAdLoaded(json, view, callback, keyEventCallback);
    }
}
