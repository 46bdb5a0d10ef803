// Stand-in for the Kochava tracker's install attribution callback (not served on Maven Central).
package com.kochava.tracker.attribution;

public interface RetrievedInstallAttributionListener {
    void onRetrievedInstallAttribution(InstallAttributionApi attribution);
}
