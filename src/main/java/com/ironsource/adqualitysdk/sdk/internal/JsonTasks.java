package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

import org.json.JSONObject;

public final class JsonTasks extends ListUtils {
    static {
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
    }

    public static void applyJson(ArrayList arrayList) {
        JsonUtils2.merge((JSONObject) getChecked(arrayList, 0, JSONObject.class), (JSONObject) getChecked(arrayList, 1, JSONObject.class), arrayList.size() > 2 ? ((Boolean) getChecked(arrayList, 2, Boolean.class)).booleanValue() : true);
    }

    public static void storeJson(Dispatcher2 dispatcher2, ArrayList arrayList) {
        JSONObject jSONObject = (JSONObject) getChecked(arrayList, 0, JSONObject.class);
        dispatcher2.getClass();
        dispatcher2.storedJson = JsonUtils2.copy(jSONObject, true);
    }

    public static JSONObject getStoredJson(Dispatcher2 dispatcher2) {
        return dispatcher2.storedJson;
    }

    public static JSONObject parseJson(ArrayList arrayList) {
        return JsonUtils2.copy((JSONObject) getChecked(arrayList, 0, JSONObject.class), arrayList.size() > 1 ? ((Boolean) getChecked(arrayList, 1, Boolean.class)).booleanValue() : true);
    }
}
