package com.ironsource.adqualitysdk.sdk.internal;

public final class OwnerTask extends BaseTask {
    public final RegistryCallback owner;

    public OwnerTask(RegistryCallback registryCallback) {
        owner = registryCallback;
    }

    @Override
    public final void run() {
        RegistryCallback registryCallback = owner;
        registryCallback.registry.queue.flush();
    }
}
