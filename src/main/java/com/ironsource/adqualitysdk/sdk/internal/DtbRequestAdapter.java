package com.ironsource.adqualitysdk.sdk.internal;

import com.amazon.device.ads.DTBAdRequest;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class DtbRequestAdapter extends AbstractAdapter {
    @Override
    public final AdAdapter createAdapter() {
        return new AdBridge(StringFog.decrypt("", ""));
    }

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getAdClass() {
        return DTBAdRequest.class;
    }

    @Override
    public final String getTag() {
        return StringFog.decrypt("", "");
    }
}
