package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class GoogleMobileAdsSdkInfo extends AbstractAdapter {
    @Override
    public final String getAdapterName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final String getSdkClassName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return MobileAds.class;
    }

    @Override
    public final String getSdkPackageName() {
        return StringFog.decrypt("",
                "");
    }

    @Override
    public final AdAdapter createAdapter() {
        return new RewardedAdHolder(getSdkClassName());
    }
}
