package com.ironsource.adqualitysdk.sdk.internal;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

public final class AdTypeResolver2 implements Invocable {
    public final CampaignHolder adTypeSource;

    public AdTypeResolver2(CampaignHolder campaignHolder) {
        this.adTypeSource = campaignHolder;
    }

    @Override
    public final Object resolveAdType(ArrayList arrayList, CallContext callContext) {
        CampaignEx campaignEx = (CampaignEx) arrayList.get(0);
        return campaignEx.getAdType();
    }
}
