/*
 * Static pass-throughs over a NativeAdBase.NativeAdLoadConfigBuilder. One applies a bid string and
 * returns the builder's result. The other builds the load config under a Benchmark annotation with
 * thresholds of 1 ms to warn and 5 ms to fail.
 */
package com.facebook.ads;

import com.facebook.ads.internal.bench.Benchmark;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

    public static Ad.LoadConfigBuilder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
        final NativeAdBase.NativeAdLoadConfigBuilder builder,
        final String bid) {
        return builder.withBid(bid);
    }

    @Benchmark(failAtMillis = 5, warnAtMillis = 1)
    public static Ad.LoadAdConfig Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
        final NativeAdBase.NativeAdLoadConfigBuilder builder) {
        return builder.build();
    }
}
