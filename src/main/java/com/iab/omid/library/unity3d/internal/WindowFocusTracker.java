/*
 * A process-wide AppStateMonitor. Its focus check asks the ad views of active sessions, while
 * app-state changes go to the state publishers of pending sessions.
 */
package com.iab.omid.library.unity3d.internal;

import android.annotation.SuppressLint;
import android.view.View;

import com.iab.omid.library.unity3d.adsession.InternalAdSession;

public class WindowFocusTracker extends AppStateMonitor {

    @SuppressLint({"StaticFieldLeak"})
    public static WindowFocusTracker instance = new WindowFocusTracker();

    private WindowFocusTracker() {
    }

    public static WindowFocusTracker getInstance() {
        return instance;
    }

    @Override
    public boolean hasWindowFocus() {
        for (InternalAdSession adSession : AdSessionRegistry.getInstance().getActiveSessions()) {
            View view = adSession.getAdView();
            // Returns true as soon as any active session's ad view has window focus. Sessions
            // without a view are skipped, and with no active sessions the result is false.
            if (view != null && view.hasWindowFocus()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAppActive(boolean z) {
        for (InternalAdSession adSession : AdSessionRegistry.getInstance().getPendingSessions()) {
            adSession.getStatePublisher().onAppStateChanged(z);
        }
    }
}
