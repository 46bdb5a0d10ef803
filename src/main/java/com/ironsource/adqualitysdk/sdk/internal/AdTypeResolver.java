package com.ironsource.adqualitysdk.sdk.internal;

import com.fyber.fairbid.internal.Constants;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class AdTypeResolver implements Invocable {
    public final ImpressionHolder source;

    public AdTypeResolver(ImpressionHolder source) {
        this.source = source;
    }

    @Override
    public final Object apply(ArrayList args, CallContext context) {
        ImpressionHolder source = this.source;
        String adType = (String) args.get(0);
        source.getClass();
        switch (adType.hashCode()) {
            case -1372958932:
                if (adType.equals(StringFog.decrypt("", ""))) {
                    return Constants.AdType.INTERSTITIAL;
                }
                return null;
            case 433141802:
                if (adType.equals(StringFog.decrypt("", ""))) {
                    return Constants.AdType.UNKNOWN;
                }
                return null;
            case 543046670:
                if (adType.equals(StringFog.decrypt("", ""))) {
                    return Constants.AdType.REWARDED;
                }
                return null;
            case 1951953708:
                if (adType.equals(StringFog.decrypt("", ""))) {
                    return Constants.AdType.BANNER;
                }
                return null;
            default:
                return null;
        }
    }
}
