package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reports activity events to the dispatcher and schedules a {@link DispatchTask} for them.
 */
public final class ActivityListener implements DismissListener {
    /** Activities we care about. */
    public final ArrayList activities;
    /** Reporting manager that gates dispatch eligibility and produces logs. */
    public final Dispatcher2 adManager;

    /**
     * Creates the helper.
     */
    public ActivityListener(final Dispatcher2 adManager, final ArrayList activities) {
        this.adManager = adManager;
        this.activities = activities;
    }

    /**
     * Called when an Activity is paused. Dispatches a message and schedules a task if allowed.
     *
     * @param activity the activity being paused
     */
    @Override
    public final void onActivityPaused(final Activity activity) {
        final String key = StringFog.decrypt(
                "",
                "");

        if (Dispatcher2.canDispatch(adManager, activity, activities)) {
            final String message = ErrorMessageFormatter.buildMessage(
                    "",
                    "",
                    new StringBuilder(),
                    key
            );
            Dispatcher2.dispatch(adManager, message, true, false, Collections.singletonList(activity));
            TaskRunner.execute(new DispatchTask(this, message, activity));
        }
    }

    /**
     * Called when an Activity is resumed. Dispatches a message and schedules a task if allowed.
     *
     * @param activity the activity that resumed
     */
    @Override
    public final void onActivityResumed(final Activity activity) {
        final String key = StringFog.decrypt(
                "",
                "");

        if (Dispatcher2.canDispatch(adManager, activity, activities)) {
            final String message = ErrorMessageFormatter.buildMessage(
                    "",
                    "",
                    new StringBuilder(),
                    key
            );
            Dispatcher2.dispatch(adManager, message, true, false, Collections.singletonList(activity));
            TaskRunner.execute(new DispatchTask(this, message, activity));
        }
    }
}
