package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;

public final class AdUnitIdGetter implements Invocable {
    public final AdManagerHolder delegate;

    public AdUnitIdGetter(AdManagerHolder delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object execute(ArrayList arguments, CallContext callContext) {
        return ((AdManagerAdView) ListUtils.getChecked(arguments, 0, AdManagerAdView.class)).getAdUnitId();
    }
}
