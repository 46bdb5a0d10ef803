// Stand-in for the Kochava tracker (com.kochava.tracker:tracker), which Maven Central does not serve.
// With no attribution server to reach, it keeps the identity links and hands back no install attribution.
package com.kochava.tracker;

import android.content.Context;
import com.kochava.tracker.attribution.RetrievedInstallAttributionListener;
import com.kochava.tracker.log.LogLevel;
import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();
    private final Map<String, String> identityLinks = new HashMap<>();
    private LogLevel logLevel = LogLevel.INFO;
    private String appGuid;

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public synchronized void registerIdentityLink(String name, String value) {
        identityLinks.put(name, value);
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * Only records the GUID here; the SDK starts tracking with it.
     */
    public void startWithAppGuid(Context context, String appGuid) {
        this.appGuid = appGuid;
    }

    /** No attribution server answers here, so the listener is never called, as when the SDK is offline. */
    public void retrieveInstallAttribution(RetrievedInstallAttributionListener listener) {
    }
}
