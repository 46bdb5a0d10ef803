package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.mediationsdk.IronSource;

public final class IronSourceAdapter extends AbstractAdapter {

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final AdAdapter createAdapter() {
        return new AdapterInfo(StringFog.decrypt("", ""));
    }

    @Override
    public final Class getSdkClass() {
        return IronSource.class;
    }

    @Override
    public final String getSdkClassName() {
        return StringFog.decrypt("", "");
    }
}
