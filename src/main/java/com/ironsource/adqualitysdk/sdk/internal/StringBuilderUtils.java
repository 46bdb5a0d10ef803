package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public abstract class StringBuilderUtils {
    public static String appendDecrypted(String start, String end, StringBuilder stringBuilder) {
        stringBuilder.append(StringFog.decrypt(start, end));
        return stringBuilder.toString();
    }
}
