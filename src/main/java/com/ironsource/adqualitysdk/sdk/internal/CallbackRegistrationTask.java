package com.ironsource.adqualitysdk.sdk.internal;

public final class CallbackRegistrationTask extends BaseTask {
    public final SessionState owner;

    public final CallbackKey key;

    public CallbackRegistrationTask(SessionState owner, CallbackKey key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void run() {
        owner.callbacks.put(key, new RegistrationCallback(this));
        SessionState.register(owner);
    }
}
