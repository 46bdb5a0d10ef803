package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;

public final class DeferredCall extends Task2 {

    public final CallContext context;
    public final String name;
    public final boolean enabled;
    public final ArrayList items;

    public DeferredCall(final CallContext context, final String name, final boolean enabled, final ArrayList items) {
        this.context = context;
        this.name = name;
        this.enabled = enabled;
        this.items = items;
    }

    @Override
    public final void run() {
        Dispatcher2.dispatch(context.dispatcher, name, false, enabled, items);
    }

}
