package com.ironsource.adqualitysdk.sdk.internal;

import java.util.Calendar;

public final class TimestampedStoreTask extends BaseTask {
    public final String key;
    public final String value;
    public final DataStore store;

    public TimestampedStoreTask(DataStore store, String key, String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        // Store the value.
        store.put(key, value);

        // Set the timestamp.
        String timestampKey = StringBuilderUtils.appendDecrypted("", "", new StringBuilder().append(key));
        String unusedValue = StringConstants.VALUE;
        store.put(timestampKey, Long.toString(Calendar.getInstance().getTimeInMillis()));
    }
}
