package com.ironsource.adqualitysdk.sdk.internal;

import android.view.View;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractEventTracker implements EventCallback {

    public static final String TAG = StringFog.decrypt("", "");
    public final NoOpEventListener noOpListener = new NoOpEventListener();

    public EventCallback next;

    public final void logEvent(final String method, final JSONObject data) {
        SdkLogger.logDebug(TAG, TAG, ErrorMessageFormatter.format("c5Ys\n", "U7sMXP5RRuY=\n", new StringBuilder().append(getClass().getName()), method), data, false);
    }

    public final JSONObject addTrackingData(final JSONObject eventData, final Object sender) {
        try {
            if (!eventData.has(SdkStringConstants.trackerKeyField)) {
                final String str = getKey(sender);
                eventData.put(SdkStringConstants.trackerKeyField, str);
            }
            if (!eventData.has(SdkStringConstants.timestampField)) {
                eventData.put(SdkStringConstants.timestampField, Calendar.getInstance().getTimeInMillis());
            }
        } catch (final JSONException e) {
            SdkLogger.logError(TAG, TAG, StringFog.decrypt("", ""), e, null, false);
        }
        return eventData;
    }

    public abstract String getKey(final Object sender);

    @Override
    public final void onAdLoaded(final JSONObject data, final View view, final Callback callback,
                                 final Object sender) {
        final JSONObject jsonWithKeys = this.addTrackingData(data, sender);
        this.logEvent(StringFog.decrypt("", ""), jsonWithKeys);
        final EventCallback eventCallback = (this.next == null) ? this.noOpListener : this.next;
        eventCallback.onAdLoaded(jsonWithKeys, view, callback, sender);
    }

    @Override
    public final void onAdShown(final JSONObject data, final View view, final Object sender) {
        final JSONObject jsonWithKeys = this.addTrackingData(data, sender);
        this.logEvent(StringFog.decrypt("", ""), jsonWithKeys);
        final EventCallback eventCallback = (this.next == null) ? this.noOpListener : this.next;
        eventCallback.onAdShown(jsonWithKeys, view, sender);
    }

    @Override
    public final void onAdClicked(final JSONObject data, final View view, final Object sender) {
        final JSONObject jsonWithKeys = this.addTrackingData(data, sender);
        this.logEvent(StringFog.decrypt("", ""), jsonWithKeys);
        final EventCallback eventCallback = (this.next == null) ? this.noOpListener : this.next;
        eventCallback.onAdClicked(jsonWithKeys, view, sender);
    }

    @Override
    public final void onAdReward(final JSONObject data, final View view,
                                 final Callback callback, final Object sender) {
        final JSONObject jsonWithKeys = this.addTrackingData(data, sender);
        this.logEvent(StringFog.decrypt("", ""), jsonWithKeys);
        final EventCallback eventCallback = (this.next == null) ? this.noOpListener : this.next;
        eventCallback.onAdReward(jsonWithKeys, view, callback, sender);
    }

    @Override
    public void onAdClosed(final JSONObject data, final View view, final Object sender) {
        final JSONObject jsonWithKeys = this.addTrackingData(data, sender);
        this.logEvent(StringFog.decrypt("", ""), jsonWithKeys);
        final EventCallback eventCallback = (this.next == null) ? this.noOpListener : this.next;
        eventCallback.onAdClosed(jsonWithKeys, view, sender);
    }

    @Override
    public void onAdFailed(final JSONObject data, final View view, final Object sender) {
        final JSONObject jsonWithKeys = this.addTrackingData(data, sender);
        this.logEvent(StringFog.decrypt("", ""), jsonWithKeys);
        final EventCallback eventCallback = (this.next == null) ? this.noOpListener : this.next;
        eventCallback.onAdFailed(jsonWithKeys, view, sender);
    }

    @Override
    public final void onAdExpired(final JSONObject data, final View view, final Object sender) {
        final JSONObject jsonWithKeys = this.addTrackingData(data, sender);
        this.logEvent(StringFog.decrypt("", ""), jsonWithKeys);
        final EventCallback eventCallback = (this.next == null) ? this.noOpListener : this.next;
        eventCallback.onAdExpired(jsonWithKeys, view, sender);
    }

    @Override
    public final void onAdCompleted(final JSONObject data, final View view,
                                    final Completion completion, final Object sender) {
        final JSONObject jsonWithKeys = this.addTrackingData(data, sender);
        this.logEvent(StringFog.decrypt("", ""), jsonWithKeys);
        final EventCallback eventCallback = (this.next == null) ? this.noOpListener : this.next;
        eventCallback.onAdCompleted(jsonWithKeys, view, completion, sender);
    }
}
