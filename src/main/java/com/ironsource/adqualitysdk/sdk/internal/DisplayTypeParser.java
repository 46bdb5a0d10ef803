package com.ironsource.adqualitysdk.sdk.internal;

import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class DisplayTypeParser implements Invocable {
    public final AdConfigHolder delegate;

    public DisplayTypeParser(AdConfigHolder adConfigHolder) {
        delegate = adConfigHolder;
    }

    @Override
    public final Object invoke(ArrayList arrayList, CallContext callContext) {
        AdConfigHolder adConfigHolder = delegate;
        String str = (String) arrayList.get(0);
        adConfigHolder.getClass();
        char c = 65535;
        switch (str.hashCode()) {
            case -2032180703:
                if (str.equals(StringFog.decrypt("", ""))) {
                    c = 6;
                    break;
                }
                break;
            case -1841345251:
                if (str.equals(StringFog.decrypt("", ""))) {
                    c = 7;
                    break;
                }
                break;
            case -1372958932:
                if (str.equals(StringFog.decrypt("", ""))) {
                    c = 1;
                    break;
                }
                break;
            case -1201514634:
                if (str.equals(StringFog.decrypt("", ""))) {
                    c = 5;
                    break;
                }
                break;
            case -77725029:
                if (str.equals(StringFog.decrypt("", ""))) {
                    c = 2;
                    break;
                }
                break;
            case 73622449:
                if (str.equals(StringFog.decrypt("", ""))) {
                    c = 3;
                    break;
                }
                break;
            case 543046670:
                if (str.equals(StringFog.decrypt("", ""))) {
                    c = 4;
                    break;
                }
                break;
            case 1951953708:
                if (str.equals(StringFog.decrypt("", ""))) {
                    c = 0;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                return UnitDisplayType.BANNER;
            case 1:
                return UnitDisplayType.INTERSTITIAL;
            case 2:
                return UnitDisplayType.LANDSCAPE;
            case 3:
                return UnitDisplayType.MRECT;
            case 4:
                return UnitDisplayType.REWARDED;
            case 5:
                return UnitDisplayType.VERTICAL;
            case 6:
                return UnitDisplayType.DEFAULT;
            case 7:
                return UnitDisplayType.SQUARE;
            default:
                return null;
        }
    }
}
