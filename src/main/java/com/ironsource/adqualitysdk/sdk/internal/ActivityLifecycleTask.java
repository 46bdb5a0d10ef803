package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;

public final class ActivityLifecycleTask extends BaseTask {

    public final ActivityController controller;
    public final Activity activity;

    public ActivityLifecycleTask(ActivityController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only the check itself runs here; its result is not acted on.
        ActivityController.isAllowed(controller, activity);
    }
}
