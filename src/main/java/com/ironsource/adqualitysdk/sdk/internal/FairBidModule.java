package com.ironsource.adqualitysdk.sdk.internal;

import com.fyber.FairBid;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class FairBidModule extends AbstractAdapter {

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final String getDescription() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class<?> getSdkClass() {
        return FairBid.class;
    }

    @Override
    public final AdAdapter createHandler() {
        return new ImpressionHolder(StringFog.decrypt("", ""));
    }
}
