package com.ironsource.adqualitysdk.sdk.internal;

import android.view.View;

import org.json.JSONObject;

public interface EventCallback<T, N> {

    void onAdLoaded(final JSONObject obj, final View something, final T ad_data, final Object whatever);

    void onAdShown(final JSONObject obj, final View something, final Object whatever);

    void onAdClicked(final JSONObject obj, final View something, final Object whatever);

    void onAdReward(final JSONObject obj, final View something, final T position, final Object whatever);

    void onAdClosed(final JSONObject obj, final View something, final Object whatever);

    void onAdFailed(final JSONObject obj, final View something, final Object whatever);

    void onAdExpired(final JSONObject obj, final View something, final Object whatever);

    void onAdCompleted(final JSONObject obj, final View something, final N result, final Object whatever);

}
