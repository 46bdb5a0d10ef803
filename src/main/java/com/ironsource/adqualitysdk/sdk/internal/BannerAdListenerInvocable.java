package com.ironsource.adqualitysdk.sdk.internal;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;

import java.util.ArrayList;

public final class BannerAdListenerInvocable implements Invocable {
    public final BannerAdHolder holder;

    public BannerAdListenerInvocable(BannerAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object invoke(ArrayList args, CallContext context) {
        PAGBannerAd ad = (PAGBannerAd) args.get(0);
        PAGBannerAdInteractionListener listener = (PAGBannerAdInteractionListener) args.get(1);
        ad.setAdInteractionListener(listener);
        return null;
    }
}
