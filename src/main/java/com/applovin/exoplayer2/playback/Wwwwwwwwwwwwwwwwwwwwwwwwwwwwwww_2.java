package com.applovin.exoplayer2.playback;

import java.util.Collection;
import java.util.Set;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  /** Returns the values the multimap holds for the given key, as a collection. */
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(av multimap, @NullableDecl Object key) {
    // The key may be null and is forwarded unchanged to the multimap.
    return multimap.c(key);
  }

  /** Returns the values the multimap holds for the given key, as a set. */
  public static Set Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(av multimap, @NullableDecl Object key) {
    // Makes the same call as the collection variant, typed here as a set.
    return multimap.c(key);
  }
}
