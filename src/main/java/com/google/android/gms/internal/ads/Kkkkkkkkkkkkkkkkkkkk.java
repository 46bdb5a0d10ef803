package com.google.android.gms.internal.ads;

import android.media.MediaCodec;

public final class Kkkkkkkkkkkkkkkkkkkk {

  /** Creates a CryptoInfo.Pattern with the given number of blocks to encrypt and skip. */
  public static MediaCodec.CryptoInfo.Pattern Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(int blocksToEncrypt, int blocksToSkip) {
    // A new pattern object is made on every call.
    return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
  }
}
