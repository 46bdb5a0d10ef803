// Stand-in for AppLovin MAX (com.applovin:applovin-sdk; the newest one served, 13.1.0, wants a Context in the constructors the app calls without one): no ad network is reached; calls complete on the main thread as the SDK reports them.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getDspName();

    double getRevenue();

    String getRevenuePrecision();

    com.applovin.mediation.nativeAds.MaxNativeAd getNativeAd();
}
