// Stand-in for the Xiaomi store's referrer client (com.miui.referrer:homereferrer), which Maven Central does not
// serve; af-android-sdk calls it. The install referrer that the store app reports; with no store app here, the
// client never hands one out.
package com.miui.referrer.api;

public abstract class GetAppsReferrerDetails {
    public abstract String getInstallReferrer();

    public abstract String getInstallVersion();

    public abstract long getReferrerClickTimestampSeconds();

    public abstract long getInstallBeginTimestampSeconds();

    public abstract long getReferrerClickTimestampServerSeconds();

    public abstract long getInstallBeginTimestampServerSeconds();
}
