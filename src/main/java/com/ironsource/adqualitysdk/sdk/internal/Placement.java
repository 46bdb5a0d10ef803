package com.ironsource.adqualitysdk.sdk.internal;

public final class Placement {
    public final int type;
    public final String name;

    public Placement(String placementName, int placementType) {
        this.type = placementType;
        this.name = placementName;
    }
}
