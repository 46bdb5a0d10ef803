// Stand-in for Google Mobile Ads (play-services-ads): no ad network is reached; calls complete on the main thread as the SDK reports them.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandIn;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        RewardedAd ad = new RewardedAd(adUnitId);
        StandIn.post(() -> callback.onAdLoaded(ad));
    }

    /** The reward is earned while the ad is on screen, between showed and dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The reward is fixed here; the SDK takes its amount and type from the ad unit's settings.
        showFullScreen(activity, () -> listener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String getType() {
                return "reward";
            }
        }));
    }
}
