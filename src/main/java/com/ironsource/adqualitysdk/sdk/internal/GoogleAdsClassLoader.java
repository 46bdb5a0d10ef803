package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class GoogleAdsClassLoader extends AdManagerHolder {
    public static final String VERSION_INFO_NAME = StringFog.decrypt("", "");

    public GoogleAdsClassLoader(String str) {
        super(str);
    }

    @Override
    public final Class lookupClass(String str) {
        // Only the VersionInfo class is resolved here; everything else goes to the parent.
        if (str.hashCode() == -1938329210 && str.equals(VERSION_INFO_NAME)) {
            return VersionInfo.class;
        }
        return super.lookupClass(str);
    }

    @Override
    public final String getVersion() {
        return MobileAds.getVersion().toString();
    }
}
