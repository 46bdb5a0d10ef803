/*
 * Derives app state from window focus: hasFocusedView checks the ad views of active sessions, and
 * setAppState forwards a focus value to the publishers of pending sessions, through one shared
 * instance.
 */
package com.iab.omid.library.mmadbridge.internal;

import android.annotation.SuppressLint;
import android.view.View;

import com.iab.omid.library.mmadbridge.adsession.AdSessionImpl;

public class WindowFocusDetector extends AppStateProvider {
    @SuppressLint("StaticFieldLeak")
    public static WindowFocusDetector instance = new WindowFocusDetector();

    private WindowFocusDetector() {}

    public static WindowFocusDetector getInstance() {
        return instance;
    }

    @Override
    public boolean hasFocusedView() {
        // Returns true on the first focused ad view; with no sessions, or no ad views, the result
        // is false.
        for (AdSessionImpl s : AdSessionRegistry.getInstance().getSessions()) {
            View v = s.getAdView();
            if (v != null && v.hasWindowFocus()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAppState(boolean focused) {
        // Only pending sessions are updated here; active sessions get nothing from this call.
        for (AdSessionImpl s : AdSessionRegistry.getInstance().getPendingSessions()) {
            s.getPublisher().setAppActive(focused);
        }
    }
}
