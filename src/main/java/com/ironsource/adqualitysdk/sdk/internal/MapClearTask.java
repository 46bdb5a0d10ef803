package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;

public final class MapClearTask extends BaseTask {

    public final EventMaps maps;

    public MapClearTask(final EventMaps maps) {
        this.maps = maps;
    }

    @Override
    public void run() {
        final ArrayList<PendingEntry> failed = new ArrayList<>(this.maps.failedEvents.values());
        this.maps.failedEvents.clear();
        for (final PendingEntry e : failed) {
            e.cancel();
        }
    }
}
