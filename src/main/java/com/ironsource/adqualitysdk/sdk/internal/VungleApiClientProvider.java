package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.vungle.warren.VungleApiClient;

public final class VungleApiClientProvider extends ClientProviderBase {
    @Override
    public AdAdapter newTask() {
        return new VungleAdapterHolder(StringFog.decrypt("", ""));
    }

    @Override
    public Class createClient() {
        return VungleApiClient.class;
    }

    @Override
    public String getClientName() {
        return StringFog.decrypt("", "");
    }
}
