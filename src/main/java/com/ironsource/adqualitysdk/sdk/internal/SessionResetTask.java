package com.ironsource.adqualitysdk.sdk.internal;

public final class SessionResetTask extends BaseTask {
    public final SessionState session;

    public SessionResetTask(SessionState session) {
        super();
        this.session = session;
    }

    @Override
    public final void execute() {
        session.active = false;
    }
}
