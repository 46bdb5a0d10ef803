// Stand-in for the Xiaomi store's referrer client (com.miui.referrer:homereferrer), which Maven Central does not
// serve; af-android-sdk calls it. The listener of a connection to the store app.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
