// Stand-in for AppLovin MAX (com.applovin:applovin-sdk; the newest one served, 13.1.0, wants a Context in the constructors the app calls without one): no ad network is reached; calls complete on the main thread as the SDK reports them.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

/** The ad every stand-in load delivers; its revenue is 0. */
public class StandInMaxAd implements MaxAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String adUnitId;

    public StandInMaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getDspName() {
        return null;
    }

    @Override
    public double getRevenue() {
        // Always 0 here, unlike the SDK, which reports the ad's estimated revenue.
        return 0.0;
    }

    @Override
    public String getRevenuePrecision() {
        return "undisclosed";
    }

    @Override
    public com.applovin.mediation.nativeAds.MaxNativeAd getNativeAd() {
        return new com.applovin.mediation.nativeAds.MaxNativeAd("Ad");
    }
}
