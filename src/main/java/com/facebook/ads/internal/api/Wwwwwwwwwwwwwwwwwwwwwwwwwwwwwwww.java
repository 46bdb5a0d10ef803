/*
 * Static forwarders that ask a RewardedVideoAdApi for its show and load config builders. They call
 * buildShowAdConfig_2 and buildLoadAdConfig_2 and return exactly what those return.
 */
package com.facebook.ads.internal.api;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

  public static FullScreenAd.ShowConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(final RewardedVideoAdApi api) {
    return api.buildShowAdConfig_2();
  }

  public static Ad.LoadConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(final RewardedVideoAdApi api) {
    return api.buildLoadAdConfig_2();
  }
}
