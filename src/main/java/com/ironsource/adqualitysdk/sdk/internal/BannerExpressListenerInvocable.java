package com.ironsource.adqualitysdk.sdk.internal;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdWrapperListener;
import com.bytedance.sdk.openadsdk.core.bannerexpress.BannerExpressView;

import java.util.ArrayList;

public final class BannerExpressListenerInvocable implements Invocable {
    public final BannerAdHolder holder;

    public BannerExpressListenerInvocable(BannerAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object invoke(ArrayList args, CallContext context) {
        BannerExpressView view = (BannerExpressView) args.get(0);
        PAGBannerAdWrapperListener listener = (PAGBannerAdWrapperListener) args.get(1);
        view.setExpressInteractionListener(listener);
        return null;
    }
}
