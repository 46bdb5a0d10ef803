/*
 * Eleven static methods each take a g_2 value first, then decoder counters, an error, decoder
 * details, a format, a flag, a timestamp or buffer figures. Every body is empty, so each call
 * returns at once and discards its arguments. Nothing is stored and no state is shared, so they
 * may be called in any order.
 */
package com.applovin.exoplayer2.b;

import androidx.annotation.Nullable;

/** No-op default implementations of the event listener callbacks. */
public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

  public static void Wwwwwwwwwwwwwwwwwwwwwwww(g_2 eventTime, com.applovin.exoplayer2.c.e_2 decoderCounters) {
  }

  public  static void Wwwwwwwwwwwwwwwwwwwwwwwww(g_2 eventTime, Exception audioSinkError) {
  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwww(g_2 eventTime, com.applovin.exoplayer2.c.e_2 decoderCounters) {
  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwww(
      g_2 eventTime,
      String decoderName,
      long initializedTimestampMs,
      long initializationDurationMs) {}

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwww(g_2 eventTime, String decoderName) {
  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(g_2 eventTime, Exception decoderError) {
  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
      g_2 eventTime,
      com.applovin.exoplayer2.v_2 format,
      @Nullable com.applovin.exoplayer2.c.h_2 decoderReuseEvaluation) {}

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(g_2 eventTime, boolean skipSilenceEnabled) {}

  /**
   * This deprecated overload takes only the format, without the nullable third argument of the
   * overload above.
   */
  @Deprecated
  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(g_2 eventTime, com.applovin.exoplayer2.v_2 format) {
  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(g_2 eventTime, long playoutStartSystemTimeMs) {
  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
      g_2 eventTime,
      int bufferSize,
      long bufferSizeMs,
      long elapsedSinceLastFeedMs) {
  }
}
