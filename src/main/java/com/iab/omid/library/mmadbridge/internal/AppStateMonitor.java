package com.iab.omid.library.mmadbridge.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.iab.omid.library.mmadbridge.adsession.AdSessionImpl;
import com.iab.omid.library.mmadbridge.utils.DateProvider;

import java.util.Date;

/**
 * Monitor application state and update ad sessions appropriately (onAppStateChanged call);
 * Monitor timestamp and update ad sessions appropriately (updateTimestamp call)
 */
public class AppStateMonitor implements AppStateProvider.AppStateListener {
    public static AppStateMonitor instance = new AppStateMonitor(new AppStateProvider());

    public AppStateProvider provider;
    public Date lastUpdate;
    public DateProvider helper = new DateProvider();
    public boolean appActive;
    public boolean initialized;

    public AppStateMonitor(AppStateProvider provider) {
        this.provider = provider;
    }

    public static AppStateMonitor getInstance() {
        return instance;
    }

    /**
     * Update last update timestamp and update ad sessions
     * If the current date is not after the last update timestamp, this has no effect
     */
    public void updateTimestamp() {
        Date now = helper.getCurrentDate();
        // The first call always records a timestamp; afterwards only a strictly later date
        // replaces it, so an equal or earlier clock reading is ignored.
        if (lastUpdate == null || now.after(lastUpdate)) {
            lastUpdate = now;
            notifySessions();
        }
    }

    /**
     * Pass the last update timestamp to registered sessions once initialized
     */
    public final void notifySessions() {
        // Before init, or before any timestamp exists, sessions are not told anything; init itself
        // does not push the stored timestamp.
        if (!initialized || lastUpdate == null) {
            return;
        }

        for (AdSessionImpl s : AdSessionRegistry.getInstance().getSessions()) {
            // Each session receives its own copy from getLastUpdate, so a publisher cannot alter
            // the stored date.
            s.getPublisher().updateTimestamp(getLastUpdate());
        }
    }

    /**
     * Get last update timestamp
     */
    public Date getLastUpdate() {
        // Returns a clone so callers cannot mutate the monitor's timestamp; null until the first
        // updateTimestamp.
        return lastUpdate != null ? (Date) lastUpdate.clone() : null;
    }

    /**
     * Initialize AppStateProvider using app Context
     */
    public void init(@NonNull Context context) {
        // Guarded so repeated calls do not re-register the listener or restart the provider.
        if (!initialized) {
            // initialize the provider using given context
            provider.init(context);
            // listen updates
            provider.setListener(this);
            // start listening
            provider.start();
            // current state
            appActive = provider.isApplicationActive();
            initialized = true;
        }
    }

    /**
     * Notification on application state change
     * @param active The active state of the application
     */
    @Override
    public void onAppStateChanged(boolean active) {
        // on a move from inactive to active, refresh the timestamp
        if (appActive == false && active) {
            // Only the inactive-to-active edge refreshes the timestamp; repeated active
            // notifications do nothing.
            updateTimestamp();
        }
        appActive = active;
    }
}
