package com.ironsource.adqualitysdk.sdk.internal;

public final class ManagerHolder
{
    public final EventReporter manager;

    public ManagerHolder(EventReporter manager) {
        this.manager = manager;
    }
}
