package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import jp.maio.sdk.android.MaioAds;

public final class MaioAdapterProvider extends AbstractAdapter {
    @Override
    public final AdAdapter createAdapter() {
        return new MaioAdapter(StringFog.decrypt("", ""));
    }

    @Override
    public final Class getSdkClass() {
        return MaioAds.class;
    }

    @Override
    public final String getAdapterKey() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final String getAdapterName() {
        return StringFog.decrypt("", "");
    }
}
