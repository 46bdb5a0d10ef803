package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;

public final class ActivityLifecycleListener extends LifecycleCallbacksBase {
    public final ConnectorHost host;

    public ActivityLifecycleListener(ConnectorHost host) {
        this.host = host;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        TaskRunner.post(new SessionStopTask(this));
    }
}
