/*
 * Stores an AdapterIdentifiersCallback so it can be passed where the com.yandex.metrica library
 * expects an IIdentifierCallback.
 */
package com.yandex.varioqub.appmetricaadapter.impl;

import com.yandex.metrica.IIdentifierCallback;
import com.yandex.varioqub.analyticadapter.AdapterIdentifiersCallback;

public final class MetricaUuidCallbackWrapper implements IIdentifierCallback {
    public final AdapterIdentifiersCallback callback;

    public MetricaUuidCallbackWrapper(AdapterIdentifiersCallback duck) {
        this.callback = duck;
    }
}
