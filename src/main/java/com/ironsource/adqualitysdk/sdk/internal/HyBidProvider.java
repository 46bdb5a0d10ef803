package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import net.pubnative.lite.sdk.HyBid;

public final class HyBidProvider extends AbstractAdapter {
    @Override
    public final AdAdapter createAdapter() {
        return new VastCreativeSource(getNetworkName());
    }

    @Override
    public final Class getSdkClass() {
        return HyBid.class;
    }

    @Override
    public final String getNetworkName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final String getClassName() {
        return StringFog.decrypt("", "");
    }
}
