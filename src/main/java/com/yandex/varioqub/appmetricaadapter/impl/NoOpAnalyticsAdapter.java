/*
 * Every AnalyticsAdapter method has an empty body. The factory returns this class when neither
 * metrics library loads, so calls do nothing and the callbacks passed to initDeviceId or initUuid
 * are never invoked.
 */
package com.yandex.varioqub.appmetricaadapter.impl;

import android.content.Context;

import com.yandex.varioqub.analyticadapter.AdapterIdentifiersCallback;

import java.util.LinkedHashMap;

public final class NoOpAnalyticsAdapter implements AnalyticsAdapter {
    @Override
    public final void initDeviceId(Context context, AdapterIdentifiersCallback callback) {
    }

    @Override
    public final void setStartupParams(LinkedHashMap params) {
    }

    @Override
    public final void initUuid(Context context, AdapterIdentifiersCallback callback) {
    }

    @Override
    public final void setAppInfo(Context context, String value) {
    }

    @Override
    public final void setPayload(byte[] payload) {
    }
}
