/*
 * Bridges an AppMetrica StartupParamsCallback to an AdapterIdentifiersCallback. It forwards the
 * device id on success and the reason's value on error.
 */
package com.yandex.varioqub.appmetricaadapter.impl;

import com.yandex.varioqub.analyticadapter.AdapterIdentifiersCallback;

import io.appmetrica.analytics.StartupParamsCallback;

public final class DeviceIdCallbackAdapter implements StartupParamsCallback {
    public final AdapterIdentifiersCallback callback;

    public DeviceIdCallbackAdapter(AdapterIdentifiersCallback duck) {
        this.callback = duck;
    }

    @Override
    public final void onReceive(Result result) {
        AdapterIdentifiersCallback callback = this.callback;
        // A null result or a null deviceId both become an empty string, so onSuccess never
        // receives null.
        String deviceId = result == null ? null : result.deviceId;
        callback.onSuccess(deviceId != null ? deviceId : "");
    }

    @Override
    public final void onRequestError(Reason reason, Result params) {
        callback.onError(reason.value);
    }
}
