/*
 * Builds an interstitial show config from its builder in one static call. The call carries
 * Benchmark thresholds of 1 ms to warn and 5 ms to fail.
 */
package com.facebook.ads;

import com.facebook.ads.internal.bench.Benchmark;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

    @Benchmark(failAtMillis = 5, warnAtMillis = 1)
    public static FullScreenAd.ShowAdConfig Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
        final InterstitialAd.InterstitialAdShowConfigBuilder builder) {
        return builder.build();
    }
}
