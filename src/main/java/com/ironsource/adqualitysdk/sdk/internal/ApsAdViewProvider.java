package com.ironsource.adqualitysdk.sdk.internal;

import com.amazon.aps.ads.ApsAd;

import java.util.ArrayList;

public final class ApsAdViewProvider implements Invocable {
    public final AdBridge adBridge;

    public ApsAdViewProvider(AdBridge adBridge) {
        this.adBridge = adBridge;
    }

    @Override
    public final Object execute(ArrayList args, CallContext context) {
        return ((ApsAd) args.get(0)).getAdView();
    }
}
