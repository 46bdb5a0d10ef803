package com.ironsource.adqualitysdk.sdk.internal;

public class StateSlot {
    public int index;
    public AdapterState state;
}
