package com.iab.omid.library.mmadbridge.internal;

import com.iab.omid.library.mmadbridge.adsession.AdSessionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Registry of all active sessions, pending session included, in process
 */
public class AdSessionRegistry {
    public static AdSessionRegistry instance = new AdSessionRegistry();

    // active sessions
    public final ArrayList<AdSessionImpl> sessions;
    public final ArrayList<AdSessionImpl> pendingSessions;

    private AdSessionRegistry() {
        sessions = new ArrayList<>();
        pendingSessions = new ArrayList<>();
    }

    public static AdSessionRegistry getInstance() {
        return instance;
    }

    public boolean hasSessions() {
        // Counts active sessions only; pending ones do not keep the timer running.
        return sessions.size() > 0;
    }

    /**
     * Register a session for active sessions list.
     * @param session The adsession.
     */
    public void addSession(AdSessionImpl session) {
        // Checked before adding, so the timer starts only on the empty-to-non-empty transition,
        // not per session.
        final boolean hadSessions = hasSessions();
        sessions.add(session);

        if (!hadSessions) {
            AdSessionTimer.getInstance().start();
        }
    }

    /**
     * Unregister a session from active sessions and pending sessions list.
     * @param session The adsession.
     */
    public void removeSession(AdSessionImpl session) {
        final boolean hadSessions = hasSessions();
        // Removing a session that is absent from either list is harmless; both removals are always
        // attempted.
        sessions.remove(session);
        pendingSessions.remove(session);

        // The timer stops only when this call empties the active list, pairing each stop with the
        // earlier start.
        if (hadSessions && !hasSessions()) {
            AdSessionTimer.getInstance().stop();
        }
    }

    /**
     * Get unmodifiable list of active sessions
     * @return The session list - active sessions
     */
    public Collection<AdSessionImpl> getSessions() {
        // Read-only view backed by the live list, so it reflects later additions and removals.
        return Collections.unmodifiableCollection(sessions);
    }

    /**
     * Register a session for the pending sessions list.
     * @param session The adsession.
     */
    public void addPendingSession(AdSessionImpl  session) {
        // Pending sessions do not start the timer; only addSession does.
        pendingSessions.add(session);
    }

    /**
     * Get unmodifiable list of pending sessions
     * @return The list of pending sessions
     */
    public Collection<AdSessionImpl> getPendingSessions() {
        return Collections.unmodifiableCollection(pendingSessions);
    }
}
