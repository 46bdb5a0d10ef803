/*
 * Runnable that reports the app-install event. It reads the advertising id, requesting it from
 * CDComponent when none is held, and registers super properties. It then sends trackAppInstall
 * with a freshly built super-property payload whose "$gaid" key carries that id. Unlike
 * EnsurePropertiesTask, a failure at any step, including the id request, skips the remaining steps
 * and is only printed.
 */
package com.tormelin.component.analytics.sa;

import android.text.TextUtils;

import com.tormelin.component.core.CDComponent;

import org.json.JSONObject;

public final class InstallationReporter implements Runnable {

    public final SensorsDataModuleServiceImpl service;

    public InstallationReporter(SensorsDataModuleServiceImpl service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            CDComponent component = CDComponent.getInstance();
            String gaid = component.getGoogleAdId();

            if (TextUtils.isEmpty(gaid)) {
                gaid = component.requestGoogleAdId();
            }

            service.registerSuperProperties();

            JSONObject payload = SensorsDataModuleServiceImpl.buildSuperProperties();
            payload.put("$gaid", gaid);

            service.ensureSdk();
            service.sensorsDataApi.trackAppInstall(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
