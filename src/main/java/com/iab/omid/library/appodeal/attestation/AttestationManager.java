/*
 * Tracks which attestation mechanisms are enabled and builds, once per manager, the list of
 * mechanism objects for them. Each construction writes the entry for "FireTVFOSDAT" into a static
 * map shared by all instances, with a status taken from the application context.
 * getSupportedMechanisms turns the enabled entries into objects through the factory and caches the
 * result, and hasSupportedMechanisms reads that cache.
 */
package com.iab.omid.library.appodeal.attestation;

import android.content.Context;

import com.iab.omid.library.appodeal.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AttestationManager {

    /**
     * Static, so every instance reads and writes the same name-to-status map.
     */
    public static final Map<String, MechanismStatus> mechanisms = new HashMap<>();
    public static volatile AttestationManager instance;

    public final AttestationMechanismFactory attestationHelper = new AttestationMechanismFactory();
    public final Context context;
    public volatile List<AttestationMechanism> supportedMechanisms;

    public AttestationManager(Context context) {
        // Stores the application context rather than the caller's, and null stays null.
        this.context = context != null ? context.getApplicationContext() : null;
        registerFireTvAttestation();
    }

    public static AttestationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AttestationManager.class) {
                // The second null check inside the lock stops two racing threads from both
                // constructing; a context passed after the first call is ignored.
                if (instance == null) {
                    instance = new AttestationManager(context);
                }
            }
        }

        return instance;
    }

    public final void registerFireTvAttestation() {
        mechanisms.put(
                "FireTVFOSDAT",
                FireTvAttestationSupport.getStatus(context));
    }

    public boolean hasSupportedMechanisms() {
        return getSupportedMechanisms().size() > 0;
    }

    public boolean isMechanismEnabled(String name) {
        MechanismStatus status = mechanisms.get(name);
        if (status != null) {
            return status.isEnabled();
        }
        return false;
    }

    /**
     * The list is built once and reused, so later changes to the mechanisms map are not reflected
     * in it.
     */
    public List<AttestationMechanism> getSupportedMechanisms() {
        if (supportedMechanisms != null) {
            return supportedMechanisms;
        }
        synchronized (this) {
            if (supportedMechanisms != null) {
                return supportedMechanisms;
            }
            try {
                ArrayList<AttestationMechanism> list = new ArrayList<>();
                for (Map.Entry<String, MechanismStatus> entry : mechanisms.entrySet()) {

                    if (entry.getValue().isEnabled()) {
                        AttestationMechanism result = attestationHelper.create(entry.getKey(), this.context);
                        // The factory may return null for a name, and such entries are skipped.
                        if (result != null)
                            list.add(result);
                    }
                }
                supportedMechanisms = list;
                return supportedMechanisms;

            } catch (Exception e) {
                LogUtils.logError("Error getting supported attestation mechanisms", e);
                // Caching an empty list on failure means later calls return it without retrying.
                supportedMechanisms = new ArrayList<>();
                return supportedMechanisms;
            }
        }
    }

}
