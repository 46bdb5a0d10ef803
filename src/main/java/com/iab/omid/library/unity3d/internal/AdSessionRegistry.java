/*
 * Keeps one process-wide pair of ad session lists, pending and active. The shared ActivityTracker
 * is started when the active list goes from empty to non-empty, and stopped when a removal empties
 * it. Callers read both lists through read-only views, and removeSession drops a session from both
 * lists at once.
 */
package com.iab.omid.library.unity3d.internal;

import com.iab.omid.library.unity3d.adsession.InternalAdSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class AdSessionRegistry {

    public static AdSessionRegistry instance = new AdSessionRegistry();
    public final ArrayList<InternalAdSession> pendingSessions = new ArrayList();
    public final ArrayList<InternalAdSession> activeSessions = new ArrayList();

    public static AdSessionRegistry getInstance() {
        return instance;
    }

    private AdSessionRegistry() {
    }

    public boolean hasActiveSessions() {
        return this.activeSessions.size() > 0;
    }

    public void addActiveSession(InternalAdSession adSession) {
        // Emptiness is captured before the add, so only the zero-to-one change starts tracking.
        // Adding a second session sees true and skips start.
        boolean hasActiveSessions = this.hasActiveSessions();
        this.activeSessions.add(adSession);
        // Tracking starts with the first active session.
        if (!hasActiveSessions) {
            ActivityTracker.getInstance().start();
        }
    }

    public void removeSession(InternalAdSession adSession) {
        // The snapshot is taken before removing, so stop fires only on the one-to-zero change.
        // Removing an unknown session from an empty registry sees false and never calls stop.
        boolean hasActiveSessions = this.hasActiveSessions();
        this.pendingSessions.remove(adSession);
        this.activeSessions.remove(adSession);
        // Tracking stops once the last active session is gone.
        if (hasActiveSessions && !this.hasActiveSessions()) {
            ActivityTracker.getInstance().stop();
        }
    }

    public Collection<InternalAdSession> getPendingSessions() {
        // The view is live, so later adds and removes show through it, but callers cannot change
        // the list.
        return Collections.unmodifiableCollection(this.pendingSessions);
    }

    public void addPendingSession(InternalAdSession adSession) {
        this.pendingSessions.add(adSession);
    }

    public Collection<InternalAdSession> getActiveSessions() {
        return Collections.unmodifiableCollection(this.activeSessions);
    }
}
