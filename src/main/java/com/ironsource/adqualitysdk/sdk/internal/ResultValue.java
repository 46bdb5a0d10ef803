package com.ironsource.adqualitysdk.sdk.internal;

import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class ResultValue {
    public boolean cacheHit;
    public boolean initialized;
    public boolean numeric;
    public final Object value;

    public ResultValue(Object obj) {
        this.value = obj;
    }

    public final boolean asBoolean() {
        if (this.value == null) {
            return false;
        }
        if (this.value instanceof Boolean) {
            return ((Boolean) this.value).booleanValue();
        }
        if (this.value instanceof Integer) {
            return ((Integer) this.value).intValue() != 0;
        }
        if (this.value instanceof Long) {
            return ((Long) this.value).longValue() != 0;
        }
        if (this.value instanceof Double) {
            return ((Double) this.value).doubleValue() != 0.0d;
        }
        if (this.value instanceof String) {
            return !TextUtils.isEmpty((String) this.value);
        }
        return true;
    }

    public final Number asNumber() {
        if (this.value instanceof Integer) {
            return (Integer) this.value;
        }
        if (this.value instanceof Long) {
            return (Long) this.value;
        }
        if (this.value instanceof Double) {
            return (Double) this.value;
        }
        return null;
    }

    @Override
    public final String toString() {
        if (this.value instanceof String) {
            return StringBuilderUtils.appendDecrypted("LA==\n", "DopFk99qYvQ=\n", new StringBuilder().append(StringFog.decrypt("", "")).append(this.value));
        }
        return "" + this.value;
    }
}
