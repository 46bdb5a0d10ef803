package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;

public final class FrameStack {
    public final ArrayList frames = new ArrayList<>();
    public int depth = 0;

    public FrameStack() {
        this.frames.add(this.depth, new ArrayList());
    }
}
