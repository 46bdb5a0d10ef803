package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.vungle.ads.internal.network.VungleApiClient;

public final class VungleAdsClientProvider extends ClientProviderBase {
    @Override
    public AdAdapter newTask() {
        return new VungleAdsApiClient(StringFog.decrypt("", ""));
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
