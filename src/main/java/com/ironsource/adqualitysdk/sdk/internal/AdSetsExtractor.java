package com.ironsource.adqualitysdk.sdk.internal;

import com.inmobi.media.ads.network.common.model.AdResponse;

import java.util.ArrayList;

public final class AdSetsExtractor implements Invocable {

    public final ResponseHandler resolver;

    public AdSetsExtractor(final ResponseHandler resolver) {
        this.resolver = resolver;
    }

    @Override
    public final Object invoke(ArrayList arguments, CallContext context) {
        AdResponse response = (AdResponse) arguments.get(0);
        return response.getAdSets();
    }
}
