package com.ironsource.adqualitysdk.sdk.internal;

public final class AdListenerWrapper {
    public final AdListenerHolder holder;

    public AdListenerWrapper(AdListenerHolder holder) {
        this.holder = holder;
    }
}
