package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.models.vast.Companion;

public final class CompanionClickThroughProvider implements Invocable {
    public final VastCreativeSource source;

    public CompanionClickThroughProvider(VastCreativeSource source) {
        this.source = source;
    }

    @Override
    public final Object apply(ArrayList args, CallContext context) {
        VastCreativeSource source = this.source;
        Companion companion = (Companion) args.get(0);
        source.getClass();
        return companion.getCompanionClickThrough();
    }
}
