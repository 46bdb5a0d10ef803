package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.unity3d.services.ads.adunit.AdUnitActivity;

public final class AdUnitActivityProvider extends AbstractAdapter {
    @Override
    public final AdAdapter getAdapter() {
        return new AdUnitAdapter(
                StringFog.decrypt("", "")
        );
    }

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getTargetClass() {
        if (PendingCache.isPending(new UnityServicesProvider()))
            return null;
        return AdUnitActivity.class;
    }

    @Override
    public final String getTargetClassName() {
        if (PendingCache.isPending(new UnityServicesProvider()))
            return null;
        return StringFog.decrypt("","");
    }
}
