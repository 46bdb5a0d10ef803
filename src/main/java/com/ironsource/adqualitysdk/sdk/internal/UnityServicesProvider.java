package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.unity3d.services.UnityServices;

public final class UnityServicesProvider extends AbstractAdapter {
    @Override
    public final AdAdapter getAdapter() {
        return new UnityServicesAdapter(
                StringFog.decrypt("", "")
        );
    }

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getTargetClass() {
        return UnityServices.class;
    }

    @Override
    public final String getTargetClassName() {
        return StringFog.decrypt("","");
    }
}
