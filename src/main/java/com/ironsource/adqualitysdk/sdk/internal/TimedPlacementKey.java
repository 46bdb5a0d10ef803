package com.ironsource.adqualitysdk.sdk.internal;

public final class TimedPlacementKey {
    public final String key;
    public final long time;
    public final Placement placement;

    public TimedPlacementKey(String key, int placementType, String placementName, long time) {
        this.key = key;
        this.time = time;
        this.placement = new Placement(placementName, placementType);
    }
}
