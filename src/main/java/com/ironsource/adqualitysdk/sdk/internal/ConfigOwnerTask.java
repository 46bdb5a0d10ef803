package com.ironsource.adqualitysdk.sdk.internal;

public final class ConfigOwnerTask extends BaseTask {
    public final ConfigOwner owner;

    public ConfigOwnerTask(ConfigOwner configOwner) {
        owner = configOwner;
    }

    @Override
    public final void run() {
        ConfigOwner configOwner = owner;
        configOwner.config.settings.getClass();
    }
}
