package com.ironsource.adqualitysdk.sdk.internal;

import android.view.View;

import org.json.JSONObject;

public final class NoOpEventListener implements EventCallback {
    @Override
    public void onAdLoaded(final JSONObject data, final View view, final Callback callback,
                           final Object sender) {
    }

    @Override
    public void onAdShown(final JSONObject data, final View view, final Object sender) {
    }

    @Override
    public void onAdClicked(final JSONObject data, final View view, final Object sender) {
    }

    @Override
    public void onAdReward(final JSONObject data, final View view, final Callback callback,
                           final Object sender) {
    }

    @Override
    public void onAdClosed(final JSONObject data, final View view, final Object sender) {
    }

    @Override
    public void onAdFailed(final JSONObject data, final View view, final Object sender) {
    }

    @Override
    public void onAdExpired(final JSONObject data, final View view, final Object sender) {
    }

    @Override
    public void onAdCompleted(final JSONObject data, final View view, final Completion completion,
                              final Object sender) {
    }
}
