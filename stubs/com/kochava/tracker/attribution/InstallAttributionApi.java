// Stand-in for the Kochava tracker's install attribution result (not served on Maven Central).
package com.kochava.tracker.attribution;

import org.json.JSONObject;

public interface InstallAttributionApi {
    JSONObject getRaw();
}
