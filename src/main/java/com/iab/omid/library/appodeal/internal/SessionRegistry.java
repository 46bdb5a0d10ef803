/*
 * Holds the process-wide lists of ad sessions and starts or stops the AdSessionManager as the
 * active list fills or empties. addSession puts a session only in the active list,
 * addDeferredSession only in the other list, and removeSession drops it from both.
 */
package com.iab.omid.library.appodeal.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import com.iab.omid.library.appodeal.adsession.AdSession;

public class SessionRegistry {

    private static SessionRegistry instance = new SessionRegistry();

    private final ArrayList<AdSession> sessions = new ArrayList<>();
    private final ArrayList<AdSession> activeSessions = new ArrayList<>();

    private SessionRegistry() {

    }

    public static SessionRegistry getInstance() {
        return instance;
    }

    public boolean hasActiveSessions() {
        return (activeSessions.size() > 0);
    }

    public void addSession(AdSession adSession) {
        boolean hadAdSessions = hasActiveSessions();
        activeSessions.add(adSession);

        // Starts the manager only on the first active session, when the count goes from 0 to 1 and
        // not from 1 to 2.
        if (!hadAdSessions) {
            AdSessionManager.getInstance().start();
        }
    }

    public void removeSession(AdSession adSession) {
        boolean hadAdSessions = hasActiveSessions();
        sessions.remove(adSession);
        // ArrayList.remove drops only the first match, so a session added twice stays active until
        // it is removed twice.
        activeSessions.remove(adSession);

        if (hadAdSessions && !hasActiveSessions()) {
            AdSessionManager.getInstance().stop();
        }
    }

    public Collection<AdSession> getSessions() {
        // Returns a read-only live view that reflects later adds and removes.
        return Collections.unmodifiableCollection(sessions);
    }

    public void addDeferredSession(AdSession adSession) {
        sessions.add(adSession);
    }

    public Collection<AdSession> getActiveSessions() {
        return Collections.unmodifiableCollection(activeSessions);
    }

}
