package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

public final class EmptyAdapter extends AdAdapter {

    public EmptyAdapter(final String key) {
        super(key);
    }

    @Override
    public final Class getClassByName(final String name) {
        return null;
    }

    @Override
    public final HashMap getCallbacks() {
        return new HashMap<String, Invocable>();
    }

    @Override
    public final String getAdapterSdkVersion() {
        return StringFog.decrypt("", "");
    }

}
