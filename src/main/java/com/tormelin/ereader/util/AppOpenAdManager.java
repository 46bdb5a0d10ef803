package com.tormelin.ereader.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tormelin.ereader.AppLifecycleTracker;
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

/**
 * Utility class for handling app open ad loading and displaying.
 */
public class AppOpenAdManager {
  private String adUnitId = "";
  private String contentUrl = "";

  private static AppOpenAdManager instance;
  /** Keep track of the last ad show time to avoid displaying the ads too often. */
  private long lastShowTime = System.currentTimeMillis();

  private AppOpenAd appOpenAd = null;
  private boolean isLoading = false;
  private boolean isShowing = false;
  private long loadTime = 0;

  private AppOpenAdManager() {

  }

  /**
   * Lazy creation without locking; callers are expected to use it from one thread.
   */
  public static AppOpenAdManager getInstance() {

    if (instance == null) {
      instance = new AppOpenAdManager();
    }

    return instance;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setContentUrl2(String contentUrl) {
    this.contentUrl = contentUrl;
  }

  /** Shows the ad on the current activity unless it is the splash screen. */
  public void showAdOnResume(){
    Activity activity = AppLifecycleTracker.instance.getResumedActivity();
    // The splash screen is skipped so this ad does not cover it.
    if (activity == null || activity instanceof SplashActivity) {
      return;
    }
    showAd(activity);
  }
  /** Resets the show interval and loads an ad for the current activity unless it is the splash screen. */
  public void showAdOnForeground(){
    // Starting the interval at foreground time means showAd stays blocked for the configured
    // interval after every return to the foreground, not only after a previous show.
    lastShowTime = System.currentTimeMillis();
    Activity activity = AppLifecycleTracker.instance.getResumedActivity();
    if (activity == null || activity instanceof SplashActivity) {
      return;
    }
    loadAd(activity);
  }
  /** Request an ad. */
  public final void loadAd(Context context) {
    AdMobAdsUtils admobUtils = AdMobAdsUtils.instance;
    // 检查广告是否全局启用
    if (!admobUtils.isAdEnabled()) {
      return;
    }

    // 检查开屏广告是否启用
    if (!admobUtils.isAppOpenAdEnabled()) {
      return;
    }

    // Do not load ad if there is an unused ad or one is already loading.
    if (isLoading || isAdAvailable()) {
      return;
    }

    // With no ad unit set, nothing is requested and no request is recorded.
    if (TextUtils.isEmpty(adUnitId)) {
      return;
    }

    // 记录广告请求
    admobUtils.recordAdRequest();

    // Cleared in both load callbacks, so a load that never calls back blocks every later request.
    isLoading = true;

    admobUtils.trackAdEvent("admob_ad_request", "03", "opening", "", "", "", "");

    AdRequest request = null;
    if (TextUtils.isEmpty(contentUrl)) {
      request = new AdRequest.Builder().build();
    } else {
      request = new AdRequest.Builder().setContentUrl(contentUrl).build();
    }
    
    AppOpenAd.load(
        context,
        adUnitId,
        request,
        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
        new AppOpenAd.AppOpenAdLoadCallback() {
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            // Called when an app open ad has loaded.
            appOpenAd = ad;
            // The load time is taken on success, so the 4 hour limit counts from arrival, not from
            // the request.
            isLoading = false;
            loadTime = (new Date()).getTime();


            // 记录广告加载成功事件
            AdMobAdsUtils admobUtils = AdMobAdsUtils.instance;
            String mediationAdapter = ad.getResponseInfo().getMediationAdapterClassName();
            admobUtils.trackAdEvent("admob_ad_load_success", "04", "opening", mediationAdapter, adUnitId, "", "");

            // The paid listener reads the ad's own response info, which may be null here, so the
            // adapter name falls back to an empty string.
            ad.setOnPaidEventListener(new OnPaidEventListener() {
              @Override
              public void onPaidEvent(@NonNull AdValue adValue) {
                ResponseInfo responseInfo = ad.getResponseInfo();
                String mediationAdapter = responseInfo != null ? responseInfo.getMediationAdapterClassName() : "";
                AdMobAdsUtils admobUtils = AdMobAdsUtils.instance;
                admobUtils.trackPaidEvent(adValue, ad.getAdUnitId(), mediationAdapter);
                admobUtils.trackAdEvent("admob_ad_open_success", "10", "opening", mediationAdapter, adUnitId, String.valueOf(adValue.getValueMicros()), "");
              }
            });
          }
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Called when an app open ad has failed to load.
            isLoading = false;

            // 记录广告加载失败事件
            AdMobAdsUtils admobUtils = AdMobAdsUtils.instance;
            admobUtils.logAdError(adUnitId, "splashAd", loadAdError);
            admobUtils.trackAdEvent("admob_ad_load_fail", "05", "opening", "", "", "", String.valueOf(loadAdError.getCode()));
          }
        });

    // This exposure report is sent once per request started, right after load is called and before
    // its result arrives; serial 1 marks the request and serial 2 the show.
    HashMap<String,Object> map = new HashMap<>();
    map.put("position",80020000L);
    map.put("modulename","splashAd");
    map.put("adunitid",adUnitId);
    map.put("type",6);
    map.put("serial",1);

    SensorsDataHelper.INSTANCE.reportCDExposure(map,new ArrayList<String>());
  }

  /** Check if ad was loaded less than n hours ago. */
  public final boolean isLoadedWithin(long numHours) {
    // Uses the same clock as loadTime, so a load from 3 hours ago gives 10800000 ms, below the
    // 14400000 ms limit for 4 hours.
    long dateDifference = (new Date()).getTime() - loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  /** Check if ad is loaded and ready to show. */
  public final boolean isAdAvailable() {
    boolean loadedWithin4Hours = isLoadedWithin(4);
    if (!loadedWithin4Hours){
      // An expired ad is dropped here, so a stale ad is never shown and loadAd may fetch a new
      // one; loadTime 0 counts as expired, since the difference is far beyond 4 hours.
      appOpenAd = null;
    }
    return appOpenAd != null && loadedWithin4Hours;
  }

  /** Show the ad if one isn't already showing. */
  public void showAd(@NonNull Activity activity) {
    // If the app open ad is already showing, do not show the ad again.
    if (isShowing) {
      return;
    }

    // If the app open ad is not available yet, do nothing.
    if (!isAdAvailable()) {
      return;
    }

    // The server interval is in seconds, so 30 becomes 30000 ms; zero or a negative value turns
    // the interval check off.
    long openAdInterval = ServerConfigManager.INSTANCE.getServerConfig().getAppOpenAdInterval() * 1000L;
    if (openAdInterval > 0 && System.currentTimeMillis() - lastShowTime < openAdInterval) {
      return;
    }

    appOpenAd.setFullScreenContentCallback(
        new FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            // Set the reference to null so isAdAvailable() returns false.

            // 记录广告关闭事件
            AdMobAdsUtils admobUtils = AdMobAdsUtils.instance;
            // The callback reads appOpenAd before clearing it, so the ad reference has to stay set
            // until this point.
            String adapterName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
            admobUtils.trackAdEvent("admob_ad_close", "12", "opening", adapterName, adUnitId, "", "");

            appOpenAd = null;
            isShowing = false;
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            // Set the reference to null so isAdAvailable() returns false.

            // 记录广告显示失败事件
            AdMobAdsUtils admobUtils = AdMobAdsUtils.instance;
            String adapterName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
            admobUtils.trackAdEvent("admob_ad_open_fail", "11", "opening", adapterName, adUnitId, "", String.valueOf(adError.getCode()));

            appOpenAd = null;
            isShowing = false;

            StringBuilder builder = new StringBuilder();
            builder.append("开屏广告：显示失败: ");
            builder.append(adError.toString());
            AdMobAdsUtils.instance.logAdError(adUnitId, "splashAd", adError);
          }

          @Override
          public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            HashMap<String,Object> map = new HashMap<>();
            map.put("position",80020000L);
            map.put("modulename","splashAd");
            map.put("type",6);
            map.put("serial",2);
            SensorsDataHelper.INSTANCE.reportCDExposure(map,new ArrayList<String>());
          }
        });
    // Set before show() so a second resume during the show returns early; both dismiss and failure
    // callbacks clear it along with the ad.
    isShowing = true;
    appOpenAd.show(activity);
  }
}
