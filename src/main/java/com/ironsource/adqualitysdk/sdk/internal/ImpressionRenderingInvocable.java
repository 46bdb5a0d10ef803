package com.ironsource.adqualitysdk.sdk.internal;

import com.fyber.fairbid.ads.ImpressionData;

import java.util.ArrayList;

public final class ImpressionRenderingInvocable implements Invocable {
    public final ImpressionHolder holder;

    public ImpressionRenderingInvocable(ImpressionHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object invoke(ArrayList args, CallContext context) {
        ImpressionData data = (ImpressionData) args.get(0);
        return data.getRenderingSdk();
    }
}
