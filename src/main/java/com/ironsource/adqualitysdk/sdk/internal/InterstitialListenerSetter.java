package com.ironsource.adqualitysdk.sdk.internal;

import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.ArrayList;

public final class InterstitialListenerSetter implements Invocable {
    public final ImpressionHolder source;

    public InterstitialListenerSetter(ImpressionHolder source) {
        this.source = source;
    }

    @Override
    public final Object apply(ArrayList args, CallContext context) {
        ImpressionHolder source = this.source;
        InterstitialListener listener = (InterstitialListener) args.get(0);
        source.getClass();
        Interstitial.setInterstitialListener(listener);
        return null;
    }
}
