package com.google.common.collect;

import java.util.Set;

public final class Wwwwwwwwwwwwwwwwwwwwwwww_2 {
    /** An {@code elementSet()} implementation for {@link SortedMultisetBridge}. */
    public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMultisetBridge bridge) {
        // Returns whatever set the bridge exposes, without copying or wrapping it.
        return bridge.elementSet();
    }
}
