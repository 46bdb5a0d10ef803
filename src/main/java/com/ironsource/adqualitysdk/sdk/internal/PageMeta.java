package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONObject;

public final class PageMeta {
    public String sessionId;
    public String token;
    public String clickUrl;
    public String packageName;
    public boolean enabled;

    static {
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
    }

    public PageMeta(JSONObject jSONObject) {

        if (jSONObject != null) {
            this.sessionId = jSONObject.optString(StringFog.decrypt("", ""));
            this.token = jSONObject.optString(StringFog.decrypt("", ""));
            this.clickUrl = jSONObject.optString(StringFog.decrypt("", ""));
            this.packageName = jSONObject.optString(StringFog.decrypt("", ""));
            this.enabled = jSONObject.optBoolean(StringFog.decrypt("", ""));
        }
    }
}
