/*
 * Records when the app last became active and pushes that date to every active ad session's state
 * publisher. initialize attaches an AppStateMonitor and registers this tracker as its listener.
 * Nothing is pushed until initialize has run. Each inactive-to-active change takes a fresh date
 * and forwards it only if it is strictly later than the stored one.
 */
package com.iab.omid.library.unity3d.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.iab.omid.library.unity3d.adsession.InternalAdSession;
import com.iab.omid.library.unity3d.utils.DateProvider;

import java.util.Date;

public class AppStateTracker implements AppStateMonitor.StateListener {

    public AppStateMonitor appStateMonitor;
    public boolean initialized;
    public boolean appActive;
    public DateProvider dateProvider;
    public Date lastUpdateDate;
    public static AppStateTracker instance = new AppStateTracker(new AppStateMonitor());

    public static AppStateTracker getInstance() {
        return instance;
    }

    public AppStateTracker(AppStateMonitor appStateMonitor) {
        this.appActive = false;
        this.initialized = false;
        this.dateProvider = new DateProvider();
        this.appStateMonitor = appStateMonitor;
    }

    public void refreshTimestamp() {
        Date now = this.dateProvider.getCurrentDate();
        Date date = this.lastUpdateDate;
        // The stored date only ever moves forward.
        if (date == null || now.after(date)) {
            this.lastUpdateDate = now;
            this.notifySessions();
        }
    }

    public final void notifySessions() {
        if (this.initialized && this.lastUpdateDate != null) {
            for (InternalAdSession adSession : AdSessionRegistry.getInstance().getActiveSessions()) {
                adSession.getStatePublisher().setLastActivityDate(this.getLastUpdateDate());
            }
        }
    }

    public Date getLastUpdateDate() {
        Date date = this.lastUpdateDate;
        // Callers get a clone, so changing the returned Date leaves the stored one untouched.
        return date != null ? (Date) date.clone() : null;
    }

    public void initialize(@NonNull Context context) {
        if (!this.initialized) {
            this.appStateMonitor.attach(context);
            this.appStateMonitor.setListener(this);
            this.appStateMonitor.startObserving();
            this.appActive = this.appStateMonitor.isAppActive();
            this.initialized = true;
        }
    }

    @Override
    public void onAppActiveChanged(boolean z) {
        // Only a false-to-true change refreshes. Repeated true reports, or a change to false, just
        // record the flag.
        if (!this.appActive && z) {
            this.refreshTimestamp();
        }
        this.appActive = z;
    }
}
