package com.ironsource.adqualitysdk.sdk.internal;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class MergeTask extends BaseTask {
    public final String key;
    public final JSONObject payload;
    public final TaskRegistry registry;

    public MergeTask(TaskRegistry taskRegistry, String str, JSONObject jSONObject) {
        registry = taskRegistry;
        key = str;
        payload = jSONObject;
    }

    @Override
    public final void run() {
        TaskRegistry taskRegistry = registry;
        String str = key;
        JSONObject jSONObject = payload;
        taskRegistry.getClass();
        for (JsonTransformer jsonTransformer : new HashSet<JsonTransformer>(taskRegistry.transformers)) {
            JSONObject transform = jsonTransformer.transform(str, jSONObject);
            if (transform != null) {
                JsonUtils2.merge(jSONObject, transform, false);
            }
        }
        // Move the two reserved keys out of the payload into a separate object
        JSONObject jSONObject2 = new JSONObject();
        try {
            String primaryKey = MetadataKeys.PRIMARY;
            jSONObject2.put(primaryKey, jSONObject.remove(primaryKey));
            String secondaryKey = MetadataKeys.SECONDARY;
            jSONObject2.put(secondaryKey, jSONObject.remove(secondaryKey));
        } catch (JSONException unused) {
        }
        taskRegistry.dispatcher.dispatch(str, jSONObject, jSONObject2, new RegistryCallback(taskRegistry, str));
    }
}
