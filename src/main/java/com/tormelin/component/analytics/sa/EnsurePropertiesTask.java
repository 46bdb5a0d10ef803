/*
 * Runnable that requests the advertising id from CDComponent when none is held yet. It swallows
 * any failure of that request, then re-registers the service's super properties, which read the id
 * again.
 */
package com.tormelin.component.analytics.sa;

import android.text.TextUtils;

import com.tormelin.component.core.CDComponent;

public final class EnsurePropertiesTask implements Runnable {

    public final SensorsDataModuleServiceImpl service;

    public EnsurePropertiesTask(SensorsDataModuleServiceImpl service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CDComponent component = CDComponent.getInstance();
        String gaid = component.getGoogleAdId();
        if (TextUtils.isEmpty(gaid)) {
            try {
                component.requestGoogleAdId();
            } catch (Exception ignore) {
            }
        }
        service.registerSuperProperties();
    }
}
