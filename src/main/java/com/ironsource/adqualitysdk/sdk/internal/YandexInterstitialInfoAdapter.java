package com.ironsource.adqualitysdk.sdk.internal;

import com.yandex.mobile.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

public final class YandexInterstitialInfoAdapter implements Invocable {
    public final YandexAdHolder holder;

    public YandexInterstitialInfoAdapter(YandexAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object extract(ArrayList args, CallContext ctx) {
        return ((InterstitialAd) args.get(0)).getInfo();
    }
}
