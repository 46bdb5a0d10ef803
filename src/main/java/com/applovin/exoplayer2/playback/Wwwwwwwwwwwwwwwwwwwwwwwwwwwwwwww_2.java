package com.applovin.exoplayer2.playback;

import java.util.Set;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  /** Returns the set view provided by the given multiset. */
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(au multiset) {
    // Returns the multiset's result directly, with no copy made here.
    return multiset.c();
  }
}
