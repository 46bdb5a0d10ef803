package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public abstract class SdkDefaults {
    public static final String sdkDefaultValue = StringFog.decrypt("", "");

    static {
        StringFog.decrypt("", "");
    }
}
