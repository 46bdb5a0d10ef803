package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public abstract class WebViewKeys {
    public static final String BRIDGE_TOKEN = StringFog.decrypt("","");
    public static final String BRIDGE_URL = StringFog.decrypt("","");
    public static final String BRIDGE_PREFIX = StringFog.decrypt("","");
}
