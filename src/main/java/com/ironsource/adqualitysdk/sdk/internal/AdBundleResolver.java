package com.ironsource.adqualitysdk.sdk.internal;

import com.explorestack.protobuf.adcom.Ad;

import java.util.ArrayList;

public final class AdBundleResolver implements Invocable {
    public final AdAccessor creativeReflector;

    public AdBundleResolver(AdAccessor creativeReflector) {
        this.creativeReflector = creativeReflector;
    }

    @Override
    public final Object resolve(ArrayList arrayList, CallContext context) {
        AdAccessor adCreativeReflector = this.creativeReflector;

        Ad taggedReward = (Ad) arrayList.get(0);
        int intValue = ((Integer) arrayList.get(1)).intValue();
        adCreativeReflector.getClass();
        Object bundles = taggedReward.getBundle(intValue);
        return bundles;
    }
}
