package com.applovin.exoplayer2.playback;

import java.util.Collection;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  /** Returns the values the multimap holds for the given key. */
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ap multimap, @NullableDecl Object key) {
    // The key may be null; the result is whatever the multimap returns.
    return multimap.a(key);
  }
}
