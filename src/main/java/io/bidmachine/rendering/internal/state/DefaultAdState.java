/*
 * Tracks an ad's lifecycle as a set of atomic flags and tells registered listeners about each
 * transition. Most transitions are one-shot: compareAndSet lets only the first caller flip a flag,
 * and only that call returns true and notifies. destroy resets every flag except destroyed, sends
 * Destroyed and drops all listeners, after which no listener can be added. Flags may change from
 * several threads, while listener changes and notification share one lock on the listener set.
 */
package io.bidmachine.rendering.internal.state;

import io.bidmachine.rendering.internal.Logger2;
import io.bidmachine.util.Tag;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultAdState implements AdState {

    private final Tag tag;
    private final AtomicBoolean ready = new AtomicBoolean(false);
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private final AtomicBoolean showInitiated = new AtomicBoolean(false);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Records that a load outcome was already reported, not whether it succeeded.
     */
    private final AtomicBoolean loadResult = new AtomicBoolean(false);
    private final AtomicBoolean viewabilityShown = new AtomicBoolean(false);
    private final AtomicBoolean shown = new AtomicBoolean(false);
    private final AtomicBoolean failedToShow = new AtomicBoolean(false);
    private final AtomicBoolean clicked = new AtomicBoolean(false);
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final AtomicBoolean appeared = new AtomicBoolean(false);
    private final AtomicBoolean expired = new AtomicBoolean(false);
    private final AtomicBoolean completed = new AtomicBoolean(false);

    /**
     * Insertion-ordered, so listeners hear events in registration order; adding the same listener
     * twice keeps one entry.
     */
    private final Set<AdStateListener> listeners = new LinkedHashSet<>();

    public DefaultAdState(String tag) {
        this.tag = new Tag("DefaultAdState (" + tag + ")");
        // The first listener logs every event under this instance's tag.
        addListener(new AdStateListener() {
            @Override
            public void onStateChanged(AdState adState, AdStateEvent event) {
                Logger2.log(DefaultAdState.this.tag, "Event: " + event);
            }
        });
    }

    /**
     * Callbacks run while the listener lock is held, so a listener must not add or remove
     * listeners from inside onStateChanged, since that changes the set during iteration.
     */
    public final void notifyListeners(AdStateEvent event) {
        synchronized (listeners) {
            for (AdStateListener listener : listeners) {
                listener.onStateChanged(this, event);
            }
        }
    }

    @Override
    public final void addListener(AdStateListener listener) {
        // After destroy the set has been cleared, so late listeners are ignored rather than kept.
        if (isDestroyed()) {
            return;
        }

        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(AdStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean isReady() {
        // loadResult can set ready again after destroy, so the destroyed check is needed here too.
        return ready.get() && !isDestroyed();
    }

    @Override
    public boolean startLoading() {
        // loading is cleared by loadResult and destroy, so a later startLoading can succeed and
        // notify again.
        boolean result = loading.compareAndSet(false, true);
        if (result) {
            notifyListeners(AdStateEvent.LoadingStarted);
        }
        return result;
    }

    @Override
    public boolean isLoading() {
        return showInitiated.get();
    }

    @Override
    public boolean click() {
        boolean result = clicked.compareAndSet(false, true);
        if (result) {
            notifyListeners(AdStateEvent.Clicked);
        }
        return result;
    }

    @Override
    public void destroy() {
        // destroyed is set before the other flags are cleared, so a concurrent isReady already
        // sees the ad as not ready.
        destroyed.set(true);
        ready.set(false);
        loading.set(false);
        showInitiated.set(false);
        loadResult.set(false);
        viewabilityShown.set(false);
        shown.set(false);
        failedToShow.set(false);
        clicked.set(false);
        finished.set(false);
        appeared.set(false);
        expired.set(false);
        completed.set(false);

        notifyListeners(AdStateEvent.Destroyed);
        //listeners has to be clear after notifying
        synchronized (listeners) {
            listeners.clear();
        }
    }

    @Override
    public boolean failToShow() {
        boolean result = failedToShow.compareAndSet(false, true);
        if (result) {
            notifyListeners(AdStateEvent.FailedToShow);
        }
        return result;
    }

    @Override
    public boolean viewabilityShow() {
        boolean result = viewabilityShown.compareAndSet(false, true);
        if (result) {
            notifyListeners(AdStateEvent.ViewabilityShow);
        }
        return result;
    }

    @Override
    public boolean isReadyFlag() {
        // Reports the ready flag.
        return ready.get();
    }

    @Override
    public boolean isLoadResult() {
        // Reports the loadResult flag.
        return loadResult.get();
    }

    @Override
    public boolean isAppeared() {
        return appeared.get();
    }

    @Override
    public boolean isCompleted() {
        return completed.get();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed.get();
    }

    @Override
    public boolean show() {
        boolean result = shown.compareAndSet(false, true);
        if (result) {
            notifyListeners(AdStateEvent.Shown);
        }
        return result;
    }

    @Override
    public void complete() {
        // Unlike the other transitions, completing sends no event and may be repeated.
        completed.set(true);
    }

    @Override
    public boolean finish() {
        boolean result = finished.compareAndSet(false, true);
        if (result) {
            notifyListeners(AdStateEvent.Finished);
        }
        return result;
    }

    @Override
    public boolean expire() {
        boolean result = expired.compareAndSet(false, true);
        if (result) {
            notifyListeners(AdStateEvent.Expired);
        }
        return result;
    }

    @Override
    public void initiateShow() {
        // Not one-shot: every call notifies ShowInitiated again.
        showInitiated.set(true);
        notifyListeners(AdStateEvent.ShowInitiated);
    }

    @Override
    public boolean isShowInitiated() {
        // Reports the showInitiated flag.
        return showInitiated.get();
    }

    @Override
    public boolean loadResult(boolean success) {
        // loading and ready are updated on every call, even when it returns false; only the first
        // call, and only before destroy, returns true and sends Loaded or FailedToLoad. For
        // example, loadResult(true) then loadResult(false) returns true then false and leaves
        // ready false with only Loaded sent.
        loading.set(false);
        ready.set(success);
        boolean result = loadResult.compareAndSet(false, true) && !isDestroyed();
        if (result) {
            notifyListeners(success ? AdStateEvent.Loaded : AdStateEvent.FailedToLoad);
        }
        return result;
    }

    @Override
    public boolean appearance(boolean appeared) {
        // Flips only when the value changes: appearance(true) twice notifies Appeared once, and
        // appearance(false) before any appearance returns false without sending Disappeared.
        boolean result = this.appeared.compareAndSet(!appeared, appeared);
        if (result) {
            notifyListeners(appeared ? AdStateEvent.Appeared : AdStateEvent.Disappeared);
        }
        return result;
    }
}
