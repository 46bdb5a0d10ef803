package com.ironsource.adqualitysdk.sdk.internal;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.util.ArrayList;

public final class InneractiveAdContentProvider implements Invocable {
    public final AdConfigHolder holder;

    public InneractiveAdContentProvider(AdConfigHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object execute(ArrayList args, CallContext context) {
        return ((InneractiveAdSpot) args.get(0)).getAdContent();
    }
}
