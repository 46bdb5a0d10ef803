package com.ironsource.adqualitysdk.sdk.internal;

import com.explorestack.protobuf.adcom.Ad;

import java.util.ArrayList;

public final class AdDisplayResolver implements Invocable {
    public final AdAccessor creativeReflector;

    public AdDisplayResolver(AdAccessor creativeReflector) {
        this.creativeReflector = creativeReflector;
    }

    @Override
    public final Object resolve(ArrayList arrayList, CallContext context) {
        AdAccessor adCreativeReflector = this.creativeReflector;

        Ad taggedReward = (Ad) arrayList.get(0);
        adCreativeReflector.getClass();
        return taggedReward.getDisplay();
    }
}
