/*
 * Wraps construction of a MediaCodec.CryptoInfo.Pattern. Its two int arguments go to the
 * constructor in order, which the platform reads as encrypt and skip block counts.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaCodec;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static MediaCodec.CryptoInfo.Pattern Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(int i, int i2) {
    return new MediaCodec.CryptoInfo.Pattern(i, i2);
  }
}
