package com.ironsource.adqualitysdk.sdk.internal;

import io.bidmachine.AdRequestParameters;

import java.util.ArrayList;

public final class PlacementIdExtractor implements Invocable {
    public final AdAccessor extractor;

    public PlacementIdExtractor(AdAccessor placementIdExtractor) {
        this.extractor = placementIdExtractor;
    }

    @Override
    public final Object invoke(ArrayList args, CallContext context) {
        AdRequestParameters param = (AdRequestParameters) args.get(0);
        return param.getPlacementId();
    }
}
