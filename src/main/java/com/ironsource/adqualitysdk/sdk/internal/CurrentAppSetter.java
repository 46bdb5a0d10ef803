package com.ironsource.adqualitysdk.sdk.internal;

import com.unity3d.services.core.webview.WebViewApp;

import java.util.ArrayList;

public final class CurrentAppSetter implements Invocable {

    public final UnityServicesAdapter app;

    public CurrentAppSetter(final UnityServicesAdapter app) {
        this.app = app;
    }

    @Override
    public Object invoke(final ArrayList<Object> args, final CallContext ctx) {
        WebViewApp.setCurrentApp((WebViewAppWrapper) args.get(0));
        return null;
    }
}
