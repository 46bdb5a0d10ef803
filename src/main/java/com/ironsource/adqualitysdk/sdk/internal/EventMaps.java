package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

import org.json.JSONObject;

public final class EventMaps {

    public final HashMap pendingEvents = new HashMap<>();
    public final HashMap sentEvents = new HashMap<>();
    public final HashMap failedEvents = new HashMap<>();

    static {
        // Decrypted at class load; the result is not kept.
        StringFog.decrypt("", "");
    }

    public static String buildKey(final EventMaps maps, final JSONObject msg) {
        return msg.optString(StringFog.decrypt("", ""))
                + StringFog.decrypt("", "")
                + msg.optString(StringFog.decrypt("", ""))
                + msg.optString(StringFog.decrypt("", ""))
                + msg.optString(StringFog.decrypt("", ""));
    }
}
