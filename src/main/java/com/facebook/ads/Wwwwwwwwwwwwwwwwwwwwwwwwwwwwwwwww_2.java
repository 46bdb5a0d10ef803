/*
 * Static pass-throughs over an InterstitialAd.InterstitialAdLoadConfigBuilder. One attaches a bid
 * and returns the builder's result. The other builds the final load config and carries Benchmark
 * thresholds of 1 ms to warn and 5 ms to fail.
 */
package com.facebook.ads;

import com.facebook.ads.internal.bench.Benchmark;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static Ad.LoadConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
        final InterstitialAd.InterstitialAdLoadConfigBuilder builder,
        final String bid) {
        return builder.withBid(bid);
    }

    @Benchmark(failAtMillis = 5, warnAtMillis = 1)
    public static Ad.LoadAdConfig Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
        final InterstitialAd.InterstitialAdLoadConfigBuilder builder) {
        return builder.build();
    }
}
