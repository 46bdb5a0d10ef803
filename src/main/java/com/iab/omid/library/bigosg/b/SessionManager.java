/*
 * Ties a tree walker, a screen-state monitor and a visibility tracker into one shared controller,
 * and passes volume changes on to the registered ad sessions. initialize builds the tracker from
 * the two factories and registers this object as its volume listener. It must run before start and
 * pause, because both use that tracker. Screen-state callbacks start or pause the walker, so views
 * are walked only while the screen is on.
 */
package com.iab.omid.library.bigosg.b;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.bigosg.a.RatioCalculator;
import com.iab.omid.library.bigosg.a.RatioCalculatorFactory;
import com.iab.omid.library.bigosg.a.VisibilityTracker;
import com.iab.omid.library.bigosg.a.VisibilityTrackerFactory;
import com.iab.omid.library.bigosg.a.VolumeListener;
import com.iab.omid.library.bigosg.adsession.AdSession;
import com.iab.omid.library.bigosg.walking.TreeWalker;

public class SessionManager implements VolumeListener, ScreenStateMonitor.StateListener {

    /**
     * Created on the first getInstance call and reused after that. The constructor is public, so
     * other instances can also be built.
     */
    public static SessionManager instance;
    public final VisibilityTrackerFactory timerFactory;
    public SessionRegistry appState;
    /**
     * Null until initialize runs. Calling start or pause before that throws NullPointerException.
     */
    public VisibilityTracker timer;
    /**
     * Holds the last level given to onVolumeChanged, and 0.0f before any call.
     */
    public float volume = 0.0f;
    public final RatioCalculatorFactory sessionRegistry;

    public SessionManager(VisibilityTrackerFactory timerFactory, RatioCalculatorFactory ratioCalculatorFactory) {
        this.timerFactory = timerFactory;
        this.sessionRegistry = ratioCalculatorFactory;
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            final RatioCalculatorFactory ratioCalculatorFactory = new RatioCalculatorFactory();
            final VisibilityTrackerFactory timerFactory = new VisibilityTrackerFactory();
            instance = new SessionManager(timerFactory, ratioCalculatorFactory);
        }
        return instance;
    }

    public final SessionRegistry getAppState() {
        if (appState == null) {
            appState = SessionRegistry.getInstance();
        }
        return appState;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * pause calculation and detection
     */
    public void pause() {
        TreeWalker.getInstance().stop();
        ScreenStateMonitor.getInstance().stop();
        timer.stop();
    }

    public void start() {
        // listen screen state change
        ScreenStateMonitor.getInstance().setListener(this);
        // The listener is set before the monitor starts, so every state change it reports from
        // then on reaches onStateChanged.
        ScreenStateMonitor.getInstance().start();
        // The walker starts here only if the screen is on right now. Later on and off changes
        // start or pause it through onStateChanged.
        if (ScreenStateMonitor.getInstance().isScreenOn()) {
            TreeWalker.getInstance().start();
        }
        timer.start();
    }

    public void initialize(Context context) {
        final RatioCalculator ratioCalculator = sessionRegistry.createRatioCalculator();
        timer = timerFactory.createVisibilityTracker(new Handler(), context, ratioCalculator, this);
    }

    @Override
    public void onVolumeChanged(float volume) {
        this.volume = volume;
        // Only the sessions registered at this moment receive the level. A session added later can
        // read it through getVolume.
        for (AdSession adSession : getAppState().getAllSessions()) {
            adSession.getVolumeSetter().setVolume(volume);
        }
    }

    @Override
    public void onStateChanged(boolean screenOn) {
        if (screenOn) {
            TreeWalker.getInstance().start();
        } else {
            TreeWalker.getInstance().pause();
        }
    }
}
