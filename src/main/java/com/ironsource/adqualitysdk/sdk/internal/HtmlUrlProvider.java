package com.ironsource.adqualitysdk.sdk.internal;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

public final class HtmlUrlProvider implements Invocable {
    public final CampaignHolder source;

    public HtmlUrlProvider(CampaignHolder source) {
        this.source = source;
    }

    @Override
    public final Object apply(ArrayList args, CallContext context) {
        CampaignHolder source = this.source;
        CampaignEx campaign = (CampaignEx) args.get(0);
        source.getClass();
        return campaign.getHtmlUrl();
    }
}
