package com.ironsource.adqualitysdk.sdk.internal;

import java.util.List;

public final class ListUploadTask extends BaseTask {
    public final String path;
    public final List items;
    public final AdRequestHolder holder;

    public ListUploadTask(AdRequestHolder holder, String path, List items) {
        this.holder = holder;
        this.path = path;
        this.items = items;
    }

    @Override
    public final void run() {
        Dispatcher2.dispatch(holder.request, ErrorMessageFormatter.format("xmm29n4pdjfLY6T6azlhIuIk\n", "hwrCnwhAAk4=\n", new StringBuilder(), path), false, false, items);
    }
}
