package com.ironsource.adqualitysdk.sdk.internal;

public final class ClearConfigTask extends BaseTask {
    public final ConfigManager manager;

    public ClearConfigTask(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.entries.clear();
        this.manager.items.clear();
        this.manager.current = null;
    }
}
