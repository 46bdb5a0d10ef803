/*
 * Bridges an AppMetrica StartupParamsCallback to an AdapterIdentifiersCallback. It forwards the
 * uuid on success and the reason's value on error.
 */
package com.yandex.varioqub.appmetricaadapter.impl;

import com.yandex.varioqub.analyticadapter.AdapterIdentifiersCallback;

import io.appmetrica.analytics.StartupParamsCallback;

public final class UuidCallbackAdapter implements StartupParamsCallback {
    public final AdapterIdentifiersCallback callback;

    public UuidCallbackAdapter(AdapterIdentifiersCallback duck) {
        this.callback = duck;
    }

    @Override
    public final void onReceive(Result result) {
        AdapterIdentifiersCallback callback = this.callback;
        // A null result or a null uuid both become an empty string, so onSuccess never receives
        // null.
        String uuid = result == null ? null : result.uuid;
        callback.onSuccess(uuid != null ? uuid : "");
    }

    @Override
    public final void onRequestError(Reason reason, Result params) {
        callback.onError(reason.value);
    }
}
