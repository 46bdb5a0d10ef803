package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonEntry implements Comparable {

    public final JsonHolder holder;

    public JsonEntry(JsonHolder holder) {
        this.holder = holder;
    }

    public final void putString(String k) {
        try {
            JSONObject json;
            synchronized (this) {
                json = holder.json;
            }
            json.put(StringFog.decrypt("", ""), k);
        } catch (JSONException ignored) {
        }
    }

    public final synchronized void setValue(int individual) {
        final JSONObject json = this.holder.json;
        if (json != null) {
            JsonUtils2.applyToJson(json, individual,
                Arrays.asList(SdkStringConstants.jsonKey));
        }
    }

    public final long getTimestamp() {
        JSONObject json;
        synchronized (this) {
            json = holder.json;
        }
        return json.optLong(StringFog.decrypt("", ""));
    }

    public final synchronized JSONObject getJson() {
        return holder.json;
    }

    public final long getSequence() {
        JSONObject json;
        synchronized (this) {
            json = holder.json;
        }
        return json.optInt(StringFog.decrypt("", ""));
    }

    public final String getLabel() {
        JSONObject json;
        synchronized (this) {
            json = holder.json;
        }
        return json.optString(StringFog.decrypt("", ""), null);
    }

    // Orders by timestamp first, then by sequence.
    @Override
    public final int compareTo(Object other) {
        final JsonEntry otherJsonEntry = (JsonEntry) other;
        JSONObject json;

        synchronized (this) {
            json = holder.json;
        }
        long otherTimestamp = json.optLong(StringFog.decrypt("",""));

        long selfTimestamp = otherJsonEntry.getTimestamp();

        if (otherTimestamp < selfTimestamp) {
            return -1;
        } else if (otherTimestamp == selfTimestamp) {
            long otherSequence = this.getSequence();
            long selfSequence = otherJsonEntry.getSequence();
            if (otherSequence < selfSequence) {
                return -1;
            } else if (otherSequence == selfSequence) {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || JsonEntry.class != other.getClass()) {
            return false;
        }
        final JsonEntry otherJsonEntry = (JsonEntry) other;

        return this.holder.key.equals(otherJsonEntry.holder.key);
    }

    @Override
    public final int hashCode() {
        return this.holder.key != null ? this.holder.key.hashCode() : 0;
    }

    @Override
    public final String toString() {
        JSONObject json;
        synchronized (this) {
            json = this.holder.json;
        }
        return json.toString();
    }
}
