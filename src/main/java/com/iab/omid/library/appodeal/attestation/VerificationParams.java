/*
 * Holds verification parameters as a read-only map.
 */
package com.iab.omid.library.appodeal.attestation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VerificationParams {

    public final Map<String, String> parameters;

    public VerificationParams(Map<String, String> parameters) {
        // A null map becomes an empty map, and any other map is copied, so later changes by the
        // caller do not show here.
        this.parameters = (parameters == null) ? Collections.<String, String>emptyMap() :
                Collections.unmodifiableMap(new HashMap<>(parameters));

    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
