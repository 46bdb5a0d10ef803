package com.ironsource.adqualitysdk.sdk.internal;

import com.fyber.fairbid.ads.ImpressionData;

import java.util.ArrayList;

public final class RenderingSdkVersionReader implements Invocable {

    public final ImpressionHolder source;

    public RenderingSdkVersionReader(ImpressionHolder source) {
        this.source = source;
    }

    @Override
    public final Object invoke(final ArrayList arguments, final CallContext callContext) {
        ImpressionData impressionData = (ImpressionData) arguments.get(0);
        return impressionData.getRenderingSdkVersion();
    }
}
