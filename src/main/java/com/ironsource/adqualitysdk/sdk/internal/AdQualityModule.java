package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class AdQualityModule extends AbstractAdapter
{
    @Override
    public final String getName() {
        return StringFog.decrypt("",
                "");
    }

    @Override
    public final String getTag() {
        return StringFog.decrypt("",
                "");
    }

    @Override
    public final Class getSdkClass() {
        return IronSourceAdQuality.class;
    }

    @Override
    public final AdAdapter createProvider() {
        return new SdkAdapter(StringFog.decrypt("",
                ""));
    }
}
