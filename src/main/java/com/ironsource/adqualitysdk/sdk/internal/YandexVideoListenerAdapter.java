package com.ironsource.adqualitysdk.sdk.internal;

import com.yandex.mobile.ads.common.VideoController;
import com.yandex.mobile.ads.common.VideoEventListener;

import java.util.ArrayList;

public final class YandexVideoListenerAdapter implements Invocable {
    public final YandexAdHolder holder;

    public YandexVideoListenerAdapter(YandexAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object extract(ArrayList args, CallContext ctx) {
        ((VideoController) args.get(0)).setVideoEventListener((VideoEventListener) args.get(1));
        return null;
    }
}
