/*
 * Registers, once per process, an activity lifecycle listener on the application that records the
 * latest started or resumed activity in the shared TopActivityHolder and resumes or pauses the
 * session as activities resume and pause. Session calls are handed to Utils.execute, and every
 * Throwable in the callbacks is swallowed, so the host app's lifecycle never sees an exception
 * from here. Calls to register after the first return at once.
 */
package io.bidmachine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.bidmachine.core.Logger;
import io.bidmachine.core.Utils;
import io.bidmachine.util.TopActivityHolder;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class ActivityTracker {

    /**
     * Set to true by the first register call even if that registration then throws or the context
     * yields no Application, so a failed first attempt is never retried.
     */
    public static final AtomicBoolean registered = new AtomicBoolean(false);

    public static void register(@NonNull Context context) {
        if (!registered.compareAndSet(false, true)) {
            return;
        }
        try {
            Context applicationContext = context.getApplicationContext();
            // Only an Application can take lifecycle callbacks; for any other application context
            // nothing is registered, yet the flag stays set.
            if (applicationContext instanceof Application) {
                ((Application) applicationContext).registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    public static void setTopActivity(Activity activity) {
        TopActivityHolder.INSTANCE.setTopActivity(activity);
    }

    public static Activity getTopActivity() {
        return TopActivityHolder.INSTANCE.getTopActivity();
    }

    public static class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

        /**
         * Private, so the only instance is the one register creates.
         */
        private ActivityLifecycleListener() {
        }

        public static void resumeSession() {
            try {
                SessionManager.get().resume();
            } catch (Throwable ignored) {
            }
        }

        public static void pauseSession() {
            try {
                SessionManager.get().pause();
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            try {
                setTopActivity(activity);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                // Both started and resumed update the holder, so it follows the latest activity to
                // reach the foreground; stopped and destroyed leave it untouched, so it may still
                // hold an activity that has gone away.
                setTopActivity(activity);
                Utils.execute(ActivityLifecycleListener::resumeSession);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                // Only the session is paused here; the activity stays in the holder until another
                // one starts or resumes.
                Utils.execute(ActivityLifecycleListener::pauseSession);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
