package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class SessionStopTask extends BaseTask {
    public final ActivityLifecycleListener host;

    public SessionStopTask(ActivityLifecycleListener host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if (host.host.running) {
            host.host.connectorManager.loadAdUnits(StringFog.decrypt("", ""), new ArrayList<Object>());
            host.host.running = false;
        }
    }
}
