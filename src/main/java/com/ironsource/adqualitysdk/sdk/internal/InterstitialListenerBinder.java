package com.ironsource.adqualitysdk.sdk.internal;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

public final class InterstitialListenerBinder implements Invocable {
    public final InterstitialHolder holder;

    public InterstitialListenerBinder(InterstitialHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object execute(ArrayList args, CallContext context) {
        ((InterstitialAd) args.get(0)).setAdListener((InterstitialAdListener) args.get(1));
        return null;
    }
}
