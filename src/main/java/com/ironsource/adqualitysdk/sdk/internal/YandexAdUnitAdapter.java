package com.ironsource.adqualitysdk.sdk.internal;

import com.yandex.mobile.ads.common.AdInfo;

import java.util.ArrayList;

public final class YandexAdUnitAdapter implements Invocable {
    public final YandexAdHolder holder;

    public YandexAdUnitAdapter(YandexAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object extract(ArrayList args, CallContext ctx) {
        return ((AdInfo) args.get(0)).getAdUnitId();
    }
}
