package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

public final class NullSettingsProvider extends AdAdapter
{
    public NullSettingsProvider(String name) {
        super(name);
    }

    @Override
    public final Class getTargetClass(String className) {
        return null;
    }

    @Override
    public final HashMap createEmptyMap() {
        return new HashMap<>();
    }

    @Override
    public final String getName() {
        return StringFog.decrypt("",
                "");
    }

    @Override
    public final boolean isEnabledByDefault() {
        return true;
    }
}
