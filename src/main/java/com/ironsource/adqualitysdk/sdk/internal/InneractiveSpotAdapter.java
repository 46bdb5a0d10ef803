package com.ironsource.adqualitysdk.sdk.internal;

import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;

import java.util.ArrayList;

public final class InneractiveSpotAdapter implements Invocable {
    public final AdConfigHolder holder;

    public InneractiveSpotAdapter(AdConfigHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object extract(ArrayList args, CallContext ctx) {
        return ((InneractiveAdViewUnitController) args.get(0)).getAdSpot();
    }
}
