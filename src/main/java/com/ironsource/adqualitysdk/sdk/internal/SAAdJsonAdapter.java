package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;

import tv.superawesome.lib.samodelspace.saad.SAAd;

public final class SAAdJsonAdapter implements Invocable {
    public final SAAdHolder holder;

    public SAAdJsonAdapter(SAAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object extract(ArrayList args, CallContext ctx) {
        return ((SAAd) args.get(0)).writeToJson();
    }
}
