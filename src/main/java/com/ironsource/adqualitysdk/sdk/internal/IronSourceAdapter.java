package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class IronSourceAdapter extends AbstractAdapter {
    
    @Override
    public final AdAdapter createAdapter() {
        return new AdapterStub(StringFog.decrypt("", ""));
    }
    
    @Override
    public final String getAdapterName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return IronSourceAdQuality.class;
    }
    
    @Override
    public final String getVersion() {
        return StringFog.decrypt("", "");
    }
}
