package com.ironsource.adqualitysdk.sdk.internal;

import com.hyprmx.android.sdk.model.PreloadedVastData;

import java.util.ArrayList;

public final class ParametersFetcher implements ScriptFunction {

    public final HyprmxHolder holder;

    public ParametersFetcher(HyprmxHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object call(ArrayList args, CallContext callContext) {
        PreloadedVastData preloadedVastData = (PreloadedVastData) args.get(0);

        return preloadedVastData.getParameters();
    }
}
