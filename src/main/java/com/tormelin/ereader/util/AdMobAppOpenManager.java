/*
 * Keeps one app-open ad in a process-wide singleton. It loads the ad when the app returns to the
 * foreground and shows it when the app starts, with a four-hour freshness limit and a
 * server-configured minimum gap after foregrounding. onAppForeground stamps lastShowTime and calls
 * loadAd, whose callback stores the ad and its load time. onAppStart later calls showAd, which
 * checks isShowing, isAdAvailable and the gap before it attaches callbacks and displays the ad.
 * The fields appOpenAd, isLoading, isShowing and loadTime are written both by the public methods
 * and by the SDK callbacks, and each stage reports analytics events.
 */
package com.tormelin.ereader.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tormelin.ereader.Global;
import com.tormelin.ereader.core.business.SensorsDataHelper;
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager;
import com.tormelin.ereader.ui.activity.SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AdMobAppOpenManager {

    /**
     * Holds the loaded ad until it is shown, fails to show or goes stale; null means no ad is
     * ready.
     */
    public AppOpenAd appOpenAd = null;
    /**
     * Set when a load starts and cleared by either load callback, so a second loadAd call in the
     * meantime returns early.
     */
    public boolean isLoading = false;
    public boolean isShowing = false;
    /**
     * Epoch milliseconds of the last successful load; while it is still zero, isAdFresh reports
     * false, so no ad counts as available.
     */
    public long loadTime = 0;
    public static AdMobAppOpenManager instance;
    // 避免广告出现在 APP 打开会出现在切入 APP 的一瞬间
    public long lastShowTime = System.currentTimeMillis();

    public String adUnitId = "";
    public String contentUrl = "";

    private AdMobAppOpenManager() {}

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AdMobAppOpenManager getInstance() {
        if (instance == null) {
            instance = new AdMobAppOpenManager();
        }
        return instance;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setContentUrl2(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Shows the ad only over a top activity that is not the splash screen, and only an ad that is
     * already loaded; this method never starts a load itself.
     */
    public void onAppStart() {
        Activity activity = Global.INSTANCE.topActivity();
        if (activity != null && !(activity instanceof SplashActivity)) {
            showAd(activity);
        }
    }

    /**
     * Restarts the show-gap clock before loading, so a showAd soon after foregrounding is held
     * back by the server interval.
     */
    public void onAppForeground() {
        lastShowTime = System.currentTimeMillis();
        Activity activity = Global.INSTANCE.topActivity();
        if (activity != null && !(activity instanceof SplashActivity)) {
            loadAd(activity);
        }
    }

    /**
     * Returns without loading when ads may not be requested, initialisation has not succeeded, a
     * load is in progress, a fresh ad is waiting or no ad unit id is set. Otherwise it sets
     * isLoading, reports a request event and starts an asynchronous load.
     */
    public final void loadAd(Context context) {
        if (!AdMobAdsUtils.INSTANCE.canRequestAds()) {
            return;
        }
        // Do not load ad if there is an unused ad or one is already loading.
        if (!AdMobAdsUtils.INSTANCE.isInitSuccess() || isLoading || isAdAvailable()) {
            return;
        }

        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        AdMobAdsUtils.INSTANCE.resetShowPlace();
        isLoading = true;

        AdMobAdsUtils.INSTANCE.reportAdEvent("admob_ad_request", "03", "opening", "", "", "", "");
        AdRequest request;
        // An empty contentUrl builds the request without a content URL.
        if (TextUtils.isEmpty(contentUrl)) {
            request = new AdRequest.Builder().build();
        }else {
            request = new AdRequest.Builder().setContentUrl(contentUrl).build();
        }
        AppOpenAd.load(
                context, adUnitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        appOpenAd = ad;
                        isLoading = false;
                        // Stamped on arrival rather than at request time, so freshness counts from
                        // when the ad was received.
                        loadTime = (new Date()).getTime();
                        AdMobAdsUtils.INSTANCE.reportAdEvent("admob_ad_load_success", "04", "opening", ad.getResponseInfo().getMediationAdapterClassName(), adUnitId, "", "");
                        // Revenue events arrive later, while the ad is on screen; the adapter name
                        // falls back to empty when the response info is null.
                        ad.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                ResponseInfo mResponseInfo = ad.getResponseInfo();
                                String adapterClassName = "";
                                if (mResponseInfo != null) {
                                    adapterClassName = mResponseInfo.getMediationAdapterClassName();
                                }
                                AdMobAdsUtils.INSTANCE.reportPaidEvent(adValue, ad.getAdUnitId(), adapterClassName);
                                AdMobAdsUtils.INSTANCE.reportAdEvent("admob_ad_open_success", "10", "opening", adapterClassName, adUnitId, String.valueOf(adValue.getValueMicros()), "");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        loadAdError.toString();
                        // Clearing the flag lets the next foregrounding try a new load; appOpenAd
                        // is left as it was.
                        isLoading = false;
                        AdMobAdsUtils.INSTANCE.reportAdError(adUnitId, "splashAd", loadAdError);
                        AdMobAdsUtils.INSTANCE.reportAdEvent("admob_ad_load_fail", "05", "opening", "", "", "", String.valueOf(loadAdError.getCode()));
                    }
                });
        // This tracking event is sent right after the load is started, before its outcome is
        // known.
        HashMap<String, Object> trackParams = new HashMap<>();
        trackParams.put("position", 80020000L);
        trackParams.put("modulename", "splashAd");
        trackParams.put("adunitid", adUnitId);
        trackParams.put("type", 6);
        trackParams.put("serial", 1);
        SensorsDataHelper.INSTANCE.trackEvent(trackParams, new ArrayList<String>());
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    public final boolean isAdFresh(long numHours) {
        // An ad loaded 3 hours ago gives 10,800,000 ms, below 4 × 3,600,000 = 14,400,000, so it is
        // fresh; after 5 hours it is not.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Check if ad exists and can be shown.
     */
    public final boolean isAdAvailable() {
        // Besides answering, this drops a stale ad so that it no longer blocks the next loadAd.
        boolean isFresh = isAdFresh(4);
        if(!isFresh) {
            appOpenAd = null;
        }
        return appOpenAd != null && isFresh;
    }

    public void showAd(@NonNull Activity activity) {
        // If the app is already showing an app open ad, do not request another.
        if (isShowing) {
            return;
        }

        if(!isAdAvailable()) {
            return;
        }

        // The server value is multiplied by 1000, so 30 gives 30,000 ms; a value of zero or less
        // skips the gap check.
        long appOpenAdInterval = ServerConfigManager.INSTANCE.getServerConfig().getAppOpenAdInterval() * 1000L;
        // With a 30,000 ms gap, a start 10 seconds after onAppForeground stamped lastShowTime
        // returns without showing.
        if(appOpenAdInterval > 0 && (System.currentTimeMillis() - lastShowTime) < appOpenAdInterval) {
            return;
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        AdMobAdsUtils.INSTANCE.reportAdEvent("admob_ad_close", "12", "opening", appOpenAd.getResponseInfo().getMediationAdapterClassName(), adUnitId, "", "");
                        // The close event above reads appOpenAd's response info, so clearing the
                        // ad must come after it; once cleared, loadAd is free to fetch a new ad.
                        appOpenAd = null;
                        isShowing = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        AdMobAdsUtils.INSTANCE.reportAdEvent("admob_ad_open_fail", "11", "opening", appOpenAd.getResponseInfo().getMediationAdapterClassName(), adUnitId, "", String.valueOf(adError.getCode()));
                        // As with dismissal, the failed ad is discarded only after its adapter
                        // name is reported, and isShowing is cleared so a later showAd can run.
                        appOpenAd = null;
                        isShowing = false;

                        adError.toString();
                        AdMobAdsUtils.INSTANCE.reportAdError(adUnitId, "splashAd", adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        HashMap<String, Object> trackParams = new HashMap<>();
                        trackParams.put("position", 80020000L);
                        trackParams.put("modulename", "splashAd");
                        trackParams.put("type", 6);
                        trackParams.put("serial", 2);
                        SensorsDataHelper.INSTANCE.trackEvent(trackParams, new ArrayList<String>());
                    }
                };
        // The callback is attached before show so that no display event is missed.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Set before show so that any showAd call made while the ad is up returns at the first
        // check.
        isShowing = true;
        appOpenAd.show(activity);
    }
}
