package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;

import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListenerInterface;

public final class MaioListenerCallback implements Invocable {

    public final MaioAdapter adapter;

    public MaioListenerCallback(final MaioAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final Object invoke(final ArrayList arguments, final CallContext callContext) {
        final MaioAdsListenerInterface listener = (MaioAdsListenerInterface) arguments.get(0);
        MaioAds.setMaioAdsListener(listener);
        return null;
    }

}
