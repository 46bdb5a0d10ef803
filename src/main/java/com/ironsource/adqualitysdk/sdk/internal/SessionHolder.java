package com.ironsource.adqualitysdk.sdk.internal;

public final class SessionHolder extends AdapterBase {
    public SessionHolder(SessionState sess) {
        super();
        this.session = sess;
    }
}
