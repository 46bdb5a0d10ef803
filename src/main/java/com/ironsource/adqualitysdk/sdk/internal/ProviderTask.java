package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public abstract class ProviderTask extends AbstractAdapter {
    @Override
    public final AdAdapter newTask() {
        return new BannerAdHolder(StringFog.decrypt("", ""));
    }

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }
}
