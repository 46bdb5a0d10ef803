package com.ironsource.adqualitysdk.sdk.internal;

import com.hyprmx.android.sdk.placement.PlacementType;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class PlacementModule extends AbstractAdapter {

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final String getDescription() {
        return StringFog.decrypt("",
                "");
    }

    @Override
    public final Class<?> getSdkClass() {
        return PlacementType.class;
    }

    @Override
    public final AdAdapter createHandler() {
        return new HyprmxHolder(StringFog.decrypt("", ""));
    }
}
