package com.facebook.ads.internal.api;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;

/**
 * Static helpers that hand out config builders from a rewarded video ad object.
 */
public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

  /** @return A Builder to configure the rewarded video show ad config */
  public static FullScreenAd.ShowConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(RewardedVideoAdApi rewardedVideoAdApi) {
    // Each call asks the ad object for a builder; nothing is cached here.
    return rewardedVideoAdApi.buildShowAdConfig();
  }

  /** @return A Builder to configure the rewarded video ad load config */
  public static Ad.LoadConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(RewardedVideoAdApi rewardedVideoAdApi) {
    // Returns the load builder from the given ad object without changing it.
    return rewardedVideoAdApi.buildLoadAdConfig();
  }
}
