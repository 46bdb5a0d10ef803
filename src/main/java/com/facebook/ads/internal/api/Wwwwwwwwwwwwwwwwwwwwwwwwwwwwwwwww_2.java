/*
 * Static forwarders that fetch show and load config builders from a RewardedInterstitialAdApi.
 * They go through its _2-suffixed build methods and return the results unchanged.
 */
package com.facebook.ads.internal.api;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

  public static FullScreenAd.ShowConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(final RewardedInterstitialAdApi api) {
    return api.buildShowAdConfig_2();
  }

  public static Ad.LoadConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(final RewardedInterstitialAdApi api) {
    return api.buildLoadAdConfig_2();
  }
}
