package com.ironsource.adqualitysdk.sdk.internal;

import com.unity3d.ads.core.data.model.AdObject;

import java.util.ArrayList;

public final class PlacementIdInvocable implements Invocable {

    public final UnityServicesAdapter adapter;

    public PlacementIdInvocable(UnityServicesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final Object execute(ArrayList<Object> args, CallContext callContext) {
        AdObject ad = (AdObject) args.get(0);
        return ad.getPlacementId();
    }
}
