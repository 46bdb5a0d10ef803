package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.gms.ads.MobileAds;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class AdMobSdkInfo extends AbstractAdapter {
    @Override
    public final String getSdkClassName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return PendingCache.isAvailable(new GoogleMobileAdsSdkInfo()) ? null : MobileAds.class;
    }

    @Override
    public final String getSdkPackageName() {
        return PendingCache.isAvailable(new GoogleMobileAdsSdkInfo()) ? null :
                StringFog.decrypt("", "");
    }

    @Override
    public final AdAdapter createAdapter() {
        try {
            if (Prode.class.getName().equals("com.ironsource.adqualitysdk.sdk.internal.Prode")) {
                Class.forName(StringFog.decrypt("",
                        ""));
            }
        } catch (Throwable ee) {
            // The SDK class could not be loaded.
            return new AdManagerHolder(getSdkClassName());
        }
        return new GoogleAdsClassLoader(getSdkClassName());
    }
}
