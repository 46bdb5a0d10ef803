package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;

public final class PendingFlusher extends BaseTask {
    public final EventMaps eventMaps;

    public PendingFlusher(EventMaps eventMaps) {
        this.eventMaps = eventMaps;
    }

    @Override
    public final void run() {
        ArrayList arrayList = new ArrayList(this.eventMaps.pendingEntries.values());
        this.eventMaps.pendingEntries.clear();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            PendingEntry pendingEntry = (PendingEntry) arrayList.get(i);
            pendingEntry.reference = null;
            Dispatcher.getInstance().dispatch(pendingEntry);
        }
    }
}
