/*
 * Records when the app last came back into focus and pushes that time to every active ad session.
 * initialize wires the shared tracker to its AudioStateObserver once. After that, each switch from
 * unfocused to focused calls refreshTimestamp, which reads the stopwatch and notifies sessions
 * only when the time has moved forward.
 */
package com.iab.omid.library.appodeal.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Date;

import com.iab.omid.library.appodeal.adsession.AdSession;
import com.iab.omid.library.appodeal.utils.Stopwatch;

public class AppStateTracker implements AudioStateObserver.AudioStateListener {
    private AudioStateObserver foregroundDetector;
    private static AppStateTracker instance = new AppStateTracker(new AudioStateObserver());
    private boolean isRegistered;
    private boolean foreground;
    private Stopwatch stopwatch = new Stopwatch();
    private Date lastEventTime;

    public AppStateTracker(AudioStateObserver foregroundDetector) {
        this.foregroundDetector = foregroundDetector;
    }

    // Returns singleton instance
    public static AppStateTracker getInstance() {
        return instance;
    }

    public void refreshTimestamp() {
        Date time = this.stopwatch.getTime();
        // A time equal to or earlier than the stored one is dropped, so sessions never see the
        // timestamp repeat or go back.
        if (this.lastEventTime != null && !time.after(this.lastEventTime)) {
            return;
        }
        this.lastEventTime = time;
        // Before initialize has run, the time is stored but no session is told.
        notifySessions();
    }

    private void notifySessions() {
        if (isRegistered && lastEventTime != null) {
            for (AdSession adSession : SessionRegistry.getInstance().getActiveSessions()) {
                adSession.getPublisher().publishAppStateChange(getLastEventTime());
            }
        }
    }

    public Date getLastEventTime() {
        // Returns a copy, so callers cannot change the stored time.
        return lastEventTime != null ? ((Date) this.lastEventTime.clone()) : null;
    }

    public void initialize(@NonNull Context context) {
        if (!isRegistered) {
            foregroundDetector.setContext(context);
            foregroundDetector.addListener(this);
            foregroundDetector.start();
            // Seeds the focus state so the first callback is judged against the real starting
            // state.
            foreground = foregroundDetector.isFocused();
            isRegistered = true;
        }
    }

    @Override
    public void onFocusChanged(boolean state) {
        // Only a switch from unfocused to focused refreshes the time, while losing focus just
        // updates the state.
        if (!foreground && state) {
            refreshTimestamp();
        }
        foreground = state;
    }
}
