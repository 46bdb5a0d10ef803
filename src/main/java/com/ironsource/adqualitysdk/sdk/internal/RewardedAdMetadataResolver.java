package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAd;

import java.util.ArrayList;

public final class RewardedAdMetadataResolver implements Invocable {
    public final RewardedAdHolder adAccessor;

    public RewardedAdMetadataResolver(RewardedAdHolder adAccessor) {
        this.adAccessor = adAccessor;
    }

    @Override
    public final Object resolve(ArrayList arrayList, CallContext context) {
        RewardedAdHolder adAccessor = this.adAccessor;
        Class<RewardedInterstitialAd> RewardedInterstitialAdClazz = RewardedInterstitialAd.class;
        adAccessor.getClass();
        RewardedInterstitialAd rewardedInterstitialAd = (RewardedInterstitialAd) ListUtils.getChecked(arrayList, 0, RewardedInterstitialAdClazz);
        Object adMetadata = rewardedInterstitialAd.getAdMetadata();
        return adMetadata;
    }
}
