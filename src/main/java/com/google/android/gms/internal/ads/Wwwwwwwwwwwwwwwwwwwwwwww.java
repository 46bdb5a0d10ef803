/*
 * Creates a fresh, empty android.media.metrics PlaybackErrorEvent.Builder on every call through
 * one static factory.
 */
package com.google.android.gms.internal.ads;

import android.media.metrics.PlaybackErrorEvent;

public final class Wwwwwwwwwwwwwwwwwwwwwwww {
  public static PlaybackErrorEvent.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    return new PlaybackErrorEvent.Builder();
  }
}
