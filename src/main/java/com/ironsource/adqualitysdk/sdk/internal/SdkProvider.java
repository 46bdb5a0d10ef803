package com.ironsource.adqualitysdk.sdk.internal;

import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.util.ArrayList;

public final class SdkProvider implements Invocable {
    public final CampaignHolder source;

    public SdkProvider(CampaignHolder source) {
        this.source = source;
    }

    @Override
    public final Object apply(ArrayList args, CallContext context) {
        this.source.getClass();
        return MBridgeSDKFactory.getMBridgeSDK();
    }
}
