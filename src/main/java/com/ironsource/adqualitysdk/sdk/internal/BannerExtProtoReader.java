package com.ironsource.adqualitysdk.sdk.internal;

import com.explorestack.protobuf.adcom.Ad;

import java.util.ArrayList;

public final class BannerExtProtoReader implements Invocable {
    public final AdAccessor bridge;

    public BannerExtProtoReader(AdAccessor bridge) {
        this.bridge = bridge;
    }

    @Override
    public final Object extract(ArrayList<Object> args, CallContext context) {
        return ((Ad.Display.Banner) args.get(0)).getExtProtoList();
    }
}
