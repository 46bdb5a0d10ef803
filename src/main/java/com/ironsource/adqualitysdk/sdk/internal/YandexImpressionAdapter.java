package com.ironsource.adqualitysdk.sdk.internal;

import com.yandex.mobile.ads.common.ImpressionData;

import java.util.ArrayList;

public final class YandexImpressionAdapter implements Invocable {
    public final YandexAdHolder holder;

    public YandexImpressionAdapter(YandexAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object extract(ArrayList args, CallContext ctx) {
        return ((ImpressionData) args.get(0)).getRawData();
    }
}
