/*
 * A static factory returns a fresh platform AudioTrack.Builder on each call and holds no state.
 */
package com.applovin.exoplayer2.b;

import android.media.AudioTrack;

/** Creates {@link AudioTrack.Builder} instances. */
public final class Kkkkkkkkkkkkkkkkkkkkk {
  public static AudioTrack.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    return new AudioTrack.Builder();
  }
}
