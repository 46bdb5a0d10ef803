package com.ironsource.adqualitysdk.sdk.internal;

import com.unity3d.services.banners.BannerView;

import java.util.ArrayList;

public final class BannerPlacementAdapter implements Invocable {
    public final UnityServicesAdapter holder;

    public BannerPlacementAdapter(UnityServicesAdapter holder) {
        this.holder = holder;
    }

    @Override
    public Object extract(ArrayList args, CallContext ctx) {
        return ((BannerView) args.get(0)).getPlacementId();
    }
}
