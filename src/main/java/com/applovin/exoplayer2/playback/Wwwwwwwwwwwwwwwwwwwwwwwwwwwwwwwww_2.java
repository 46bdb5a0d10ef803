package com.applovin.exoplayer2.playback;

import java.util.Set;
import java.util.SortedSet;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  /** Returns the given object's element view as a sorted set. */
  public static SortedSet Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(at keys) {
    // Returns the same call's result, typed here as a sorted set.
    return keys.b();
  }

  /** Returns the given object's element view as a set. */
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(at keys) {
    // Makes the same call as the sorted variant, typed as a plain set.
    return keys.b();
  }
}
