/*
 * A static factory passes its two block counts unchanged to the platform
 * MediaCodec.CryptoInfo.Pattern constructor and returns the new object.
 */
package com.applovin.exoplayer2.c;

import android.media.MediaCodec;

/** Creates {@link MediaCodec.CryptoInfo.Pattern} instances. */
public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static MediaCodec.CryptoInfo.Pattern Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(int blocksToEncrypt, int blocksToSkip) {
    return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
  }
}
