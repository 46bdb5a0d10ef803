package com.ironsource.adqualitysdk.sdk.internal;

import com.smaato.sdk.core.api.ApiAdResponse;

import java.util.ArrayList;

public final class CreativeIdProvider implements Invocable {
    public final AdResponseSource source;

    public CreativeIdProvider(AdResponseSource source) {
        this.source = source;
    }

    @Override
    public final Object apply(ArrayList args, CallContext context) {
        AdResponseSource source = this.source;
        ApiAdResponse response = (ApiAdResponse) args.get(0);
        source.getClass();
        return response.getCreativeId();
    }
}
