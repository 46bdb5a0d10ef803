package com.ironsource.adqualitysdk.sdk.internal;

import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;

// Passes the stored parameters, view and key callback on to the event callback.
public final class ViewActionRunnable extends BaseTask {

    public final JSONObject params;
    public final View view;
    public final KeyEvent.Callback bridge;
    public final EventCallback callback;

    public ViewActionRunnable(EventCallback callback, JSONObject params, View view, KeyEvent.Callback bridge) {
        this.callback = callback;
        this.params = params;
        this.view = view;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        callback.onAdClicked(params, view, bridge);
    }
}
