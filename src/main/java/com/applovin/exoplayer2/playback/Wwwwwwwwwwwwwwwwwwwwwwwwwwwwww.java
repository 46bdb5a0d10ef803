package com.applovin.exoplayer2.playback;

import java.util.Collection;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
  /** Returns the values view of the given map. */
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(h_2 map) {
    // Returns the map's own result directly, with no copy made here.
    return map.a();
  }
}
