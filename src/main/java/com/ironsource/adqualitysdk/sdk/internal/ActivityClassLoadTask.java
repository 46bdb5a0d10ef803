package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class ActivityClassLoadTask extends BaseTask {

    public final ActivityController controller;

    public ActivityClassLoadTask(ActivityController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        try {
            controller.activityClass = Class.forName(controller.settings.className);
            // Once the class is loaded, hand the follow-up task to the runner
            TaskRunner.submit(new PendingTaskRunner(this));
        } catch (ClassNotFoundException e) {
            SdkLogger.logError2(
                StringFog.decrypt("", ""),
                StringFog.decrypt("", "")
                    + controller.settings.className
                    + StringFog.decrypt("", "") + e.getLocalizedMessage()
            );
        }
    }
}
