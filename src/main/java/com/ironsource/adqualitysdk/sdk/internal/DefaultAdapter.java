package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

public final class DefaultAdapter extends AdAdapter {
    public DefaultAdapter(String name) {
        super(name);
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final String getVersion() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final HashMap getConfig() {
        return new HashMap<>();
    }

    @Override
    public final Class getAdapterClass(String name) {
        return null;
    }
}
