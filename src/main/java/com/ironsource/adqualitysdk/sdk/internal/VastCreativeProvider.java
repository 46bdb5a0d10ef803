package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.models.vast.Creative;

public final class VastCreativeProvider implements Invocable {
    public final VastCreativeSource source;

    public VastCreativeProvider(VastCreativeSource source) {
        this.source = source;
    }

    @Override
    public final Object apply(ArrayList args, CallContext context) {
        VastCreativeSource source = this.source;
        Creative creative = (Creative) args.get(0);
        source.getClass();
        return creative.getCompanionAds();
    }
}
