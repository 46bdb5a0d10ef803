package com.ironsource.adqualitysdk.sdk.internal;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;

import java.util.ArrayList;

public final class BannerViewGetter implements Invocable {
    public final BannerAdHolder delegate;

    public BannerViewGetter(BannerAdHolder delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object execute(ArrayList arguments, CallContext callContext) {
        return ((PAGBannerAd) arguments.get(0)).getBannerView();
    }
}
