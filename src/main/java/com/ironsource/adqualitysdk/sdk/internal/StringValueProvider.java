package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class StringValueProvider implements Invocable {
    public final InterstitialHolder holder;

    public StringValueProvider(InterstitialHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object execute(ArrayList args, CallContext context) {
        return StringFog.decrypt("", "");
    }
}
