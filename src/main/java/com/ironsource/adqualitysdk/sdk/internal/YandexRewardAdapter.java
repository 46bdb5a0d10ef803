package com.ironsource.adqualitysdk.sdk.internal;

import com.yandex.mobile.ads.rewarded.Reward;

import java.util.ArrayList;

public final class YandexRewardAdapter implements Invocable {
    public final YandexAdHolder holder;

    public YandexRewardAdapter(YandexAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object extract(ArrayList args, CallContext ctx) {
        return ((Reward) args.get(0)).getAmount();
    }
}
