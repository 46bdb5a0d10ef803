package com.ironsource.adqualitysdk.sdk.internal;

import android.util.Pair;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class PairValueUtils extends ListUtils {

    // The decrypted values are not kept.
    static {
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
    }

    public static Object getFirst(ArrayList list) {
        final Pair pair = (Pair) getChecked(list, 0, Pair.class);
        return pair.first;
    }

    public static Object getSecond(ArrayList list) {
        final Pair pair = (Pair) getChecked(list, 0, Pair.class);
        return pair.second;
    }

}
