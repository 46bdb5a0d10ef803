package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class TrackingTask extends BaseTask {
    public final TaskData data;
    public final ManagerHolder callback;

    public TrackingTask(TaskData data, ManagerHolder callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CountTracker tracker = data.store.tracker;
        String key = data.keyPrefix + StringFog.decrypt("", "");
        int count = 0;
        try {
            count = tracker.counter.getCount(key);
        } catch (Throwable ignored) {
        }
        TaskRunner.submit(new ResultTask(this, count));
    }
}
