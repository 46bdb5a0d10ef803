package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.UUID;

import org.json.JSONObject;

public final class JsonCache extends AdapterBase {
    public final String rootKey = StringFog.decrypt("", "");
    public final String sessionId;

    public JsonCache(JsonSource jsonSource) {
        this.jsonSource = jsonSource;
        this.sessionId = StringFog.decrypt("", "") + UUID.randomUUID().toString().replace(StringFog.decrypt("", ""), "");
    }

    public final String getValue(String str) {
        JSONObject current;
        // The cached JSON is shared with other threads, so read it under the lock.
        synchronized (this) {
            current = this.json;
        }
        JSONObject optJSONObject2 = current.optJSONObject(this.rootKey);
        if (optJSONObject2 == null) {
            optJSONObject2 = new JSONObject();
        }
        JSONObject optJSONObject3 = optJSONObject2.optJSONObject(str);
        if (optJSONObject3 == null) {
            return null;
        }
        return optJSONObject3.optString(StringFog.decrypt("", ""));
    }

    public final boolean hasRootKey() {
        JSONObject current;
        synchronized (this) {
            current = this.json;
        }
        return current.has(this.rootKey);
    }
}
