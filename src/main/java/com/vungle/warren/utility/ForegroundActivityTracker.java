/*
 * Tracks whether the app's activities are in the foreground by counting started and resumed
 * activities through the application lifecycle callbacks, and turns changes in those counts into
 * four events sent to every registered ListenerAdapter. Pause and stop post a delayed state check
 * on the main thread, so background events fire only if no activity resumes within the delay.
 * startAd launches an ad intent, first waiting for the app to reach the foreground when it is not
 * already there, and then attaches a ForegroundListener through addListener. The adapters that
 * wrap these listeners remove themselves after timeouts or after a background transition, keeping
 * the listener set and the listener-to-adapter map in step. register must run before the listener
 * paths that use mainHandler.
 */
package com.vungle.warren.utility;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.vungle.warren.ui.PresenterAdOpenCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ForegroundActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final ForegroundActivityTracker INSTANCE = new ForegroundActivityTracker();
    /**
     * Delay before the state check runs after a pause or stop; a resume inside this window cancels
     * it.
     */
    private static final long CHECK_DELAY_MS = 700;
    /**
     * After a resume, a wrapped listener is dropped this long later unless a background event
     * cancels the removal first.
     */
    private static final long CHECK_DELAY_MS_POST_STATE_CHECK = 1400;
    /**
     * A wrapped listener is dropped this long after being attached unless a background event
     * cancels the removal first.
     */
    private static final long ACTIVE_AD_CHECK_DELAY = 3000;
    public boolean isRegistered = false;
    public int activityStarted;
    public int activityResumed;
    /**
     * True while the app counts as not resumed; the next resume fires onBecameForeground and
     * clears it, and the state check sets it again.
     */
    public boolean firstResume = true;
    /**
     * Same role for started activities: cleared on the first start, and set again by the state
     * check once both counts have reached zero.
     */
    public boolean firstStart = true;

    /**
     * Copy-on-write lets adapters add or remove themselves while a dispatch loop iterates; the
     * loop works on a snapshot, so such changes take effect from the next event.
     */
    public CopyOnWriteArraySet<ListenerAdapter> listeners = new CopyOnWriteArraySet<>();
    /**
     * Maps each ForegroundListener to its wrapping adapter so removeListener can find and
     * unregister it.
     */
    public ConcurrentHashMap<ForegroundListener, ListenerAdapter> listenerAdapters = new ConcurrentHashMap<>();
    public Handler mainHandler;

    public interface ForegroundListener {
        void onBecameForeground();
    }

    /**
     * Runs on the main thread after CHECK_DELAY_MS; both checks can succeed in one run, so a full
     * stop yields onBecameBackgroundDelayed and then onBecameBackground.
     */
    public Runnable stateCheckRunnable = new Runnable() {

        @Override
        public void run() {
            if (activityResumed == 0 && !firstResume) {
                firstResume = true;
                for (ListenerAdapter listener : listeners) {
                    listener.onBecameBackgroundDelayed();
                }
            }

            // Requires firstResume, so onBecameBackground only follows once the resumed side has
            // already been reported as backgrounded.
            if (activityStarted == 0 && firstResume && !firstStart) {
                firstStart = true;
                for (ListenerAdapter listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        }
    };

    public boolean isForeground() {
        return isRegistered;
    }

    /**
     * Same as the full overload, without an open-type callback.
     */
    public static void startAd(Context context, @Nullable Intent deepLinkIntent, Intent webIntent, @Nullable ForegroundListener listener) {
        startAd(context, deepLinkIntent, webIntent, listener, null);
    }

    public static void startAd(Context context, @Nullable Intent deepLinkIntent, Intent webIntent, @Nullable ForegroundListener listener,
                               @Nullable PresenterAdOpenCallback presenterAdOpenCallback) {

        final WeakReference<Context> contextRef = new WeakReference<>(context);
        final ForegroundActivityTracker foregroundActivityTracker = getTracker();
        // isRegistered() also returns true when the tracker was never registered, so in that case
        // the intent starts at once.
        if (foregroundActivityTracker.isRegistered()) {
            if (tryStartActivity(context, deepLinkIntent, webIntent, presenterAdOpenCallback)) {
                foregroundActivityTracker.addListener(listener);
            }
        } else {
            // One-shot adapter: on the next start transition it removes itself and launches the
            // intent, skipping the launch if the context has been collected.
            foregroundActivityTracker.addListenerAdapter(new ListenerAdapter() {
                @Override
                public void onBecameForegroundDelayed() {
                    super.onBecameForegroundDelayed();
                    ForegroundActivityTracker.getSharedInstance().removeListenerAdapter(this);
                    Context context = contextRef.get();
                    if (context != null) {
                        if (tryStartActivity(context, deepLinkIntent, webIntent, presenterAdOpenCallback)) {
                            ForegroundActivityTracker.getSharedInstance().addListener(listener);
                        }
                    }
                }
            });
        }
    }

    /**
     * Prefers the deep link over the web intent and reports which kind opened; returns false when
     * neither is given or nothing can handle them. Example: the deep link fails and the web intent
     * starts, so the callback gets DEFAULT and the method returns true.
     */
    public static boolean tryStartActivity(Context context, @Nullable Intent deepLinkIntent, Intent intent, PresenterAdOpenCallback presenterAdOpenCallback) {
        boolean toExit = false;
        Intent nextIntent = null;
        if (deepLinkIntent != null) {
            toExit = true;
            nextIntent = deepLinkIntent;
        } else if (intent != null) {
            toExit = true;
            nextIntent = intent;
        }
        if (!toExit) {
            return false;
        }
        try {
            context.startActivity(nextIntent);
        } catch (ActivityNotFoundException e) {
            new StringBuilder().append("Cannot find activity to handle the Implicit intent: ")
                    .append(e.getLocalizedMessage());
            // The fallback applies only when both intents were supplied; a failing lone intent has
            // nothing to fall back to.
            if (deepLinkIntent == null || intent == null) {
                return false;
            }
            // the deep link could not be opened, fall back to the regular intent
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                return false;
            }
            if (presenterAdOpenCallback != null) {
                presenterAdOpenCallback.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(PresenterAdOpenCallback.AdOpenType.DEFAULT);
            }
            return true;
        }

        // Reached only when the first attempt succeeded, so a non-null deep link means the deep
        // link itself opened.
        if (presenterAdOpenCallback != null) {
            presenterAdOpenCallback.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(deepLinkIntent != null
                    ? PresenterAdOpenCallback.AdOpenType.DEEP_LINK
                    : PresenterAdOpenCallback.AdOpenType.DEFAULT);
        }

        return true;
    }

    public static ForegroundActivityTracker getTracker() {
        return getSharedInstance();
    }

    /**
     * Idempotent; the cast requires the application context to be an Application.
     */
    public void register(Context context) {
        if (isRegistered)
            return;

        mainHandler = new Handler(Looper.getMainLooper());
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(this);
        isRegistered = true;
    }

    // when not registered, the app is treated as being in the foreground
    @VisibleForTesting
    public boolean isRegistered() {
        // Once registered, one started activity is enough to count as foreground, even if none is
        // resumed.
        return !isRegistered || activityStarted > 0;
    }

    public void addListener(@Nullable ForegroundListener listener) {
        if (listener == null)
            return;
        // Without registration no lifecycle events arrive, so the listener is told it is in the
        // foreground immediately and is not stored.
        if (!isRegistered) {
            listener.onBecameForeground();
            return;
        }

        final WeakReference<ForegroundListener> listenerRef = new WeakReference<>(listener);
        final Runnable removeRunnable = new Runnable() {
            @Override
            public void run() {
                // Removes any other pending post of itself first, since the same runnable can be
                // queued by both the 3000 ms and 1400 ms timers.
                mainHandler.removeCallbacks(this);
                removeListener(listenerRef.get());
            }
        };

        ListenerAdapter listenerAdapter = new ListenerAdapter() {

            // Set once the resumed count has dropped to zero, which enables the onBecameForeground
            // call in onBecameBackground.
            public boolean delivered = false;

            @Override
            public void onBecameForeground() {
                super.onBecameForeground();
                mainHandler.postDelayed(removeRunnable, CHECK_DELAY_MS_POST_STATE_CHECK);
            }

            @Override
            public void onBecameBackgroundDelayed() {
                super.onBecameBackgroundDelayed();
                delivered = true;
                mainHandler.removeCallbacks(removeRunnable);
            }

            @Override
            public void onBecameBackground() {
                super.onBecameBackground();
                ForegroundListener listener = listenerRef.get();
                // The containsKey check skips a listener that a timeout has already removed.
                if (delivered && listener != null && listenerAdapters.containsKey(listener))
                    listener.onBecameForeground();
                removeListener(listener);
                mainHandler.removeCallbacks(removeRunnable);
            }
        };

        listenerAdapters.put(listener, listenerAdapter);
        // With a started activity the adapter is attached now; otherwise attachment waits for the
        // next start transition, and an adapter added inside that dispatch only receives the
        // events that follow.
        if (isRegistered()) {
            mainHandler.postDelayed(removeRunnable, ACTIVE_AD_CHECK_DELAY);
            addListenerAdapter(listenerAdapter);
        } else {
            getSharedInstance().addListenerAdapter(new ListenerAdapter() {
                @Override
                public void onBecameForegroundDelayed() {
                    getSharedInstance().removeListenerAdapter(this);
                    // Attaches only if the listener is still mapped, that is, not removed while
                    // waiting.
                    ListenerAdapter listenerAdapter = listenerAdapters.get(listenerRef.get());
                    if (listenerAdapter != null) {
                        mainHandler.postDelayed(removeRunnable, ACTIVE_AD_CHECK_DELAY);
                        addListenerAdapter(listenerAdapter);
                    }
                }
            });
        }

    }


    public void addListenerAdapter(ListenerAdapter listenerAdapter) {
        listeners.add(listenerAdapter);
    }

    public final void removeListener(@Nullable ForegroundListener listener) {
        if (listener == null)
            return;
        ListenerAdapter listenerAdapter = listenerAdapters.remove(listener);

        if (listenerAdapter != null) {
            removeListenerAdapter(listenerAdapter);
        }
    }

    public final void removeListenerAdapter(ListenerAdapter listenerAdapter) {
        listeners.remove(listenerAdapter);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Fires on the 0 to 1 transition only while firstStart is set, that is, initially or after
        // onBecameBackground; a restart before the state check has run does not fire again.
        if (++activityStarted == 1 && firstStart) {
            firstStart = false;
            for (ListenerAdapter listener : listeners) {
                listener.onBecameForegroundDelayed();
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (++activityResumed == 1) {
            if (firstResume) {
                firstResume = false;
                for (ListenerAdapter listener : listeners) {
                    listener.onBecameForeground();
                }
            } else {
                // A resume within the delay after a pause cancels the pending check; for example,
                // a pause at 0 ms and a resume at 300 ms mean no background event at 700 ms.
                mainHandler.removeCallbacks(stateCheckRunnable);
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Clamped at zero so that a pause for an activity resumed before registration cannot drive
        // the count negative.
        activityResumed = Math.max(0, activityResumed - 1);
        mainHandler.postDelayed(stateCheckRunnable, CHECK_DELAY_MS);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Same clamp for stops of activities started before registration.
        activityStarted = Math.max(0, activityStarted - 1);
        mainHandler.postDelayed(stateCheckRunnable, CHECK_DELAY_MS);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * No-op base that subclasses override as needed: foreground-delayed comes from the first
     * start, foreground from the first resume, background-delayed from the resumed count reaching
     * zero, and background from the started count reaching zero.
     */
    public static class ListenerAdapter {
        public void onBecameForeground() {
        }

        public void onBecameBackground() {
        }

        public void onBecameForegroundDelayed() {

        }

        public void onBecameBackgroundDelayed() {

        }
    }

    /**
     * Returns the same instance as INSTANCE and getTracker.
     */
    public static ForegroundActivityTracker getSharedInstance() {
        return INSTANCE;
    }
}
