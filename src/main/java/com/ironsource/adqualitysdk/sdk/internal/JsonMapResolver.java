package com.ironsource.adqualitysdk.sdk.internal;

import static com.ironsource.adqualitysdk.sdk.StringFog.decrypt;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapResolver extends Expression {

    public final HashMap<String, Expression> entries = new HashMap<>();

    public JsonMapResolver(HashMap<String, Expression> entries) {
        for (String key : entries.keySet()) {
            this.entries.put(JsonStrings.normalizeKey(key), entries.get(key));
        }
    }

    @Override
    public final ResultValue evaluate(AdSettings params, Dispatcher2 dispatcher) {
        JSONObject result = new JSONObject();
        for (String key : entries.keySet()) {
            Expression entryValue = entries.get(key);
            ResultValue evaluatedValue = entryValue.resolve(params, dispatcher);
            try {
                result.put(key, evaluatedValue.value);
            } catch (JSONException e) {
                String message = ErrorMessageFormatter.format("kV+WVgxiD+2R\n", "sTn5JCwJapQ=\n", new StringBuilder()
                        .append(decrypt("", ""))
                        .append(evaluatedValue.value), key);
                throw new BaseRequest(dispatcher, params, message, e);
            }
        }

        return new ResultValue(result);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        JsonMapResolver that = (JsonMapResolver) o;
        return entries != null ? entries.equals(that.entries) : that.entries == null;
    }

    @Override
    public final int hashCode() {
        return entries != null ? entries.hashCode() : 0;
    }

    @Override
    public final String toString() {
        if (entries.isEmpty()) {
            return decrypt("", "");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(decrypt("", ""));
        boolean first = true;
        for (String key : entries.keySet()) {
            if (!first) {
                sb.append(decrypt("", ""));
            }

            sb.append(decrypt("", "")).append(key).append(decrypt("", "")).append(entries.get(key));
            first = false;
        }
        sb.append(decrypt("", ""));
        return sb.toString();
    }
}
