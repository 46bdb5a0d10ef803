// Stand-in for AppLovin MAX (com.applovin:applovin-sdk; the newest one served, 13.1.0, wants a Context in the constructors the app calls without one): no ad network is reached; calls complete on the main thread as the SDK reports them.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.StandInMaxAd;

/**
 * What rewarded and app-open ads share: a load makes the ad ready; a show uses it up, reporting
 * displayed, revenue, the reward (rewarded ads) and hidden; showing an ad that isn't ready fails.
 */
public abstract class FullscreenMaxAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    protected FullscreenMaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    protected void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        StandInMaxAd.post(() -> {
            ad = new StandInMaxAd(adUnitId);
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public void showAd() {
        MaxAd shown = ad;
        MaxAdListener l = listener;
        if (shown == null) {
            if (l != null) StandInMaxAd.post(() -> l.onAdDisplayFailed(new StandInMaxAd(adUnitId),
                    StandInMaxAd.error(-24, "Ad is not ready")));
            return;
        }
        ad = null;
        StandInMaxAd.post(() -> {
            if (l != null) l.onAdDisplayed(shown);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
            if (l instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) l).onUserRewarded(shown, new MaxReward() {
                    @Override
                    public String getLabel() {
                        return "";
                    }

                    @Override
                    public int getAmount() {
                        return 0;
                    }
                });
            }
            if (l != null) l.onAdHidden(shown);
        });
    }
}
