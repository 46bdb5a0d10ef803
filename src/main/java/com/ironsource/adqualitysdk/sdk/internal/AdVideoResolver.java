package com.ironsource.adqualitysdk.sdk.internal;

import com.explorestack.protobuf.adcom.Ad;

import java.util.ArrayList;

public final class AdVideoResolver implements Invocable {
    public final AdAccessor creativeReflector;

    public AdVideoResolver(AdAccessor creativeReflector) {
        this.creativeReflector = creativeReflector;
    }

    @Override
    public final Object resolve(ArrayList arrayList, CallContext context) {
        AdAccessor adCreativeReflector = this.creativeReflector;

        Ad.Video taggedReward = (Ad.Video) arrayList.get(0);
        adCreativeReflector.getClass();
        String adm = taggedReward.getAdm();
        return adm;
    }
}
