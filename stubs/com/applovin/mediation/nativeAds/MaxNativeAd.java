// Stand-in for AppLovin MAX (com.applovin:applovin-sdk; the newest one served, 13.1.0, wants a Context in the constructors the app calls without one): no ad network is reached; calls complete on the main thread as the SDK reports them.
package com.applovin.mediation.nativeAds;

/** The assets of a loaded native ad; the stand-in's has only a title. */
public class MaxNativeAd {
    private final String title;

    public MaxNativeAd(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
