/*
 * Static forwarders that return an InterstitialAdApi's show and load config builders. Unlike the
 * rewarded variants, they use the methods without the _2 suffix.
 */
package com.facebook.ads.internal.api;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

  public static FullScreenAd.ShowConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(InterstitialAdApi api) {
    return api.buildShowAdConfig();
  }

  public static Ad.LoadConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(InterstitialAdApi api) {
    return api.buildLoadAdConfig();
  }
}
