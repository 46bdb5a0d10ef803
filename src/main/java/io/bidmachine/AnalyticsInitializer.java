/*
 * Thin entry points: a static call that starts BidMachineAnalytics, and an instance method that
 * passes a parsed init response, its source URL and an optional request id on to
 * InitResponseApplier.
 */
package io.bidmachine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.analytics.BidMachineAnalytics;
import io.bidmachine.internal.InitResponseApplier;
import io.bidmachine.protobuf.InitResponse;

class AnalyticsInitializer {

    public AnalyticsInitializer() {
    }

    public static void initialize(@NonNull Context context) {
        // Any Throwable from analytics startup is dropped, so the caller carries on without
        // analytics.
        try {
            BidMachineAnalytics.initialize(context);
        } catch (Throwable ignored) {
        }
    }

    public void applyInitResponse(
            @NonNull Context context,
            @NonNull String url,
            @NonNull InitResponse initResponse,
            @Nullable String requestId) {
        InitResponseApplier.apply(context, url, initResponse, requestId);
    }
}
