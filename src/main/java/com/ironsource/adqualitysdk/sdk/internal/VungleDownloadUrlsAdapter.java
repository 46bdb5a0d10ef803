package com.ironsource.adqualitysdk.sdk.internal;

import com.vungle.warren.model.Advertisement;

import java.util.ArrayList;

public final class VungleDownloadUrlsAdapter implements Invocable {
    public final VungleAdapterHolder holder;

    public VungleDownloadUrlsAdapter(VungleAdapterHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object extract(ArrayList args, CallContext ctx) {
        return ((Advertisement) args.get(0)).getDownloadableUrls();
    }
}
