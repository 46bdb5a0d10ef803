package com.ironsource.adqualitysdk.sdk.internal;

import com.amazon.device.ads.DTBFetchFactory;

import java.util.ArrayList;

public final class DtbFetchFactoryProvider implements Invocable {
    public final AdBridge adBridge;

    public DtbFetchFactoryProvider(AdBridge adBridge) {
        this.adBridge = adBridge;
    }

    @Override
    public final Object execute(ArrayList args, CallContext context) {
        return DTBFetchFactory.getInstance();
    }
}
