package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.response.AdParams;

public final class EndCardUrlReader implements Invocable {

    public final VastCreativeSource source;

    public EndCardUrlReader(final VastCreativeSource source) {
        this.source = source;
    }

    @Override
    public Object invoke(final ArrayList<Object> args, final CallContext ctx) {
        return ((AdParams) args.get(0)).getEndCardUrlList();
    }
}
