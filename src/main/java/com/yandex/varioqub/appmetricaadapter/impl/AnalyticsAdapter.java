/*
 * Common contract for analytics backends: identifier lookups that report through an
 * AdapterIdentifiersCallback, plus setters for startup parameters, app info and a byte payload.
 */
package com.yandex.varioqub.appmetricaadapter.impl;

import android.content.Context;

import com.yandex.varioqub.analyticadapter.AdapterIdentifiersCallback;

import java.util.LinkedHashMap;

public interface AnalyticsAdapter {
    void initDeviceId(Context context, AdapterIdentifiersCallback callback);

    void setStartupParams(LinkedHashMap params);

    void initUuid(Context context, AdapterIdentifiersCallback callback);

    void setAppInfo(Context context, String value);

    void setPayload(byte[] payload);
}
