package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class AdapterState extends BaseParams {

    static {
        StringFog.decrypt("", "");
    }

    public final ArrayList<Class<?>> classes;
    public boolean enabled;
    public Class<?> targetClass;
    public int flags;

    {
        classes = new ArrayList<>();
    }

    public AdapterState() {
        reset();
    }

    public final void reset() {
        mask = 0;
        extraMask = 0;
        strict = false;
        position = 0;
        targetClass = null;
        flags = 0;
        enabled = true;
        classes.clear();
    }
}
