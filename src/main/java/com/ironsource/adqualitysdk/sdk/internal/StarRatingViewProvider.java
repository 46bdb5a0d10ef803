package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;

public final class StarRatingViewProvider implements Invocable {
    public final AdManagerHolder source;

    public StarRatingViewProvider(AdManagerHolder source) {
        this.source = source;
    }

    @Override
    public final Object apply(ArrayList args, CallContext context) {
        AdManagerHolder source = this.source;
        source.getClass();
        NativeAppInstallAdView adView = (NativeAppInstallAdView) ListUtils.getChecked(args, 0, NativeAppInstallAdView.class);
        return adView.getStarRatingView();
    }
}
