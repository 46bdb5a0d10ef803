/*
 * A static factory returns a new platform PlaybackParams on each call, with no shared state.
 */
package com.applovin.exoplayer2.b;

import android.media.PlaybackParams;

/** Creates {@link PlaybackParams} instances. */
public final class Wwwwwwwwwwwwww_2 {
  public static PlaybackParams Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    return new PlaybackParams();
  }
}
