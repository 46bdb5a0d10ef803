/*
 * Static helpers that forward to a rewarded interstitial load-config builder. One sets the given
 * bid string and returns the builder as an Ad.LoadConfigBuilder. The other calls build and returns
 * the resulting Ad.LoadAdConfig.
 */
package com.facebook.ads;

import com.facebook.ads.internal.bench.Benchmark;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

  @Benchmark(failAtMillis = 5, warnAtMillis = 1)
  public static Ad.LoadConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
      RewardedInterstitialAd.RewardedInterstitialAdLoadConfigBuilder loadConfigBuilder, String bid) {
    return loadConfigBuilder.withBid(bid);
  }

  @Benchmark(failAtMillis = 5, warnAtMillis = 1)
  public static Ad.LoadAdConfig Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
      RewardedInterstitialAd.RewardedInterstitialAdLoadConfigBuilder loadConfigBuilder) {
    return loadConfigBuilder.build();
  }
}
