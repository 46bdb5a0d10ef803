package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;

public final class NativeBodyViewReader implements Invocable {

    public final AdManagerHolder nativeAdHolder;

    public NativeBodyViewReader(AdManagerHolder nativeAdHolder) {
        this.nativeAdHolder = nativeAdHolder;
    }

    @Override
    public final Object invoke(final ArrayList positional, final CallContext context) {
        NativeContentAdView nativeContentAdView = (NativeContentAdView) ListUtils.getChecked(positional, 0, NativeContentAdView.class);

        return nativeContentAdView.getBodyView();
    }
}
