/*
 * Tracks device volume and view focus on behalf of ad sessions, sharing one lazily built instance.
 * Call initialize(Context) before start or stop, since both use the volume observer it creates.
 * start subscribes this object to focus changes, then starts focus detection, the tree walker and
 * volume observation; stop halts the walker, focus detection and the observer. Volume reports are
 * cached in the volume field and passed to each active session's publisher, while focus changes
 * resume or pause the walker.
 */
package com.iab.omid.library.appodeal.internal;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.appodeal.adsession.AdSession;
import com.iab.omid.library.appodeal.devicevolume.VolumeListener;
import com.iab.omid.library.appodeal.devicevolume.VolumeObserver;
import com.iab.omid.library.appodeal.devicevolume.VolumeObserverFactory;
import com.iab.omid.library.appodeal.devicevolume.VolumeRatioCalculator;
import com.iab.omid.library.appodeal.devicevolume.VolumeRatioCalculatorFactory;
import com.iab.omid.library.appodeal.walking.TreeWalker;

public class AdSessionManager implements AudioStateObserver.AudioStateListener, VolumeListener {

    public static AdSessionManager instance;
    public final VolumeObserverFactory monitorFactory;
    public final VolumeRatioCalculatorFactory listenerRegistry;
    public float volume = 0.0f;
    public VolumeObserver monitor;
    public SessionRegistry sessionRegistry;

    public AdSessionManager(VolumeObserverFactory monitorFactory, VolumeRatioCalculatorFactory listenerRegistry) {
        this.monitorFactory = monitorFactory;
        this.listenerRegistry = listenerRegistry;
    }

    /**
     * Creates the shared instance on first call with default factories; later calls return that
     * same object, ignoring any other constructed instance.
     */
    public static AdSessionManager getInstance() {
        if (instance == null) {
            VolumeRatioCalculatorFactory ratioCalculatorFactory = new VolumeRatioCalculatorFactory();
            VolumeObserverFactory observerFactory = new VolumeObserverFactory();
            instance = new AdSessionManager(observerFactory, ratioCalculatorFactory);
        }

        return instance;
    }

    public void stop() {
        TreeWalker.getInstance().stop();

        ViewFocusDetector.getInstance().stopDetection();
        monitor.unregister();
    }

    public void start() {
        ViewFocusDetector.getInstance().addListener(this);
        ViewFocusDetector.getInstance().startDetection();
        TreeWalker.getInstance().start();
        monitor.register();
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The observer gets a Handler made on the calling thread, so this should run on a thread with
     * a Looper.
     */
    public void initialize(Context context) {
        VolumeRatioCalculator listener = listenerRegistry.createVolumeRatioCalculator();
        monitor = monitorFactory.createVolumeObserver(new Handler(), context, listener, this);
    }

    /**
     * Resolves the registry on first use and keeps it, so later volume changes reuse the same
     * registry.
     */
    public final SessionRegistry getSessionRegistry() {
        if (sessionRegistry == null) {
            sessionRegistry = SessionRegistry.getInstance();
        }
        return sessionRegistry;
    }

    @Override
    public void onVolumeChanged(float volume) {
        this.volume = volume;
        // Stores the level first so getVolume matches what every active session's publisher was
        // just told.
        for (AdSession session : getSessionRegistry().getActiveSessions())
            session.getPublisher().onVolumeChanged(volume);
    }

    @Override
    public void onFocusChanged(boolean onFocus) {
        // Only the tree walker reacts; focus detection and volume observation keep running while
        // unfocused.
        if (onFocus)
            TreeWalker.getInstance().start();
        else
            TreeWalker.getInstance().pause();
    }

}
