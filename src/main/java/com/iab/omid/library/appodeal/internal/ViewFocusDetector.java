/*
 * Acts as the shared focus source, treating the app as focused when any active session's ad view
 * has window focus. Focus changes are forwarded to each session's publisher.
 */
package com.iab.omid.library.appodeal.internal;

import android.annotation.SuppressLint;
import android.view.View;

import com.iab.omid.library.appodeal.adsession.AdSession;

public class ViewFocusDetector extends AudioStateObserver {
    @SuppressLint("StaticFieldLeak")
    private static ViewFocusDetector instance = new ViewFocusDetector();

    private ViewFocusDetector() {

    }

    public static ViewFocusDetector getInstance() {
        return instance;
    }

    @Override
    public boolean hasFocus() {
        for (AdSession adSession : SessionRegistry.getInstance().getActiveSessions()) {
            View topView = adSession.getAdView();
            // A session without an ad view is skipped rather than counted as unfocused.
            if (topView != null && topView.hasWindowFocus()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void dispatchFocusChange(boolean hasFocus) {
        // Notifies the sessions from getSessions, the list filled by addDeferredSession, not the
        // active list.
        for (AdSession adSession : SessionRegistry.getInstance().getSessions()) {
            adSession.getPublisher().publishFocusChange(hasFocus);
        }
    }

}
