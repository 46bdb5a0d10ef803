/*
 * Groups static event-style methods that each take a VideoRendererEventListener first, followed by
 * details such as formats, decoder counters, sizes and timings. Every body is empty, so a call
 * reads none of its arguments and has no effect. No state is shared between the methods, and they
 * can be called in any order.
 */
package com.applovin.exoplayer2.video;

import androidx.annotation.Nullable;

import com.applovin.exoplayer2.Format;
import com.applovin.exoplayer2.decoder.DecoderCounters;
import com.applovin.exoplayer2.decoder.DecoderReuseEvaluation;

public final class EventLogger {
  public static void onPlayerError(VideoRendererEventListener eventTime, Exception e) {}

  /**
   * The DecoderReuseEvaluation argument is marked nullable, so callers may pass null here.
   */
  public static void onLoadStarted(VideoRendererEventListener eventTime,
      Format mediaLoadData, @Nullable DecoderReuseEvaluation cancellationException) {}

  public static void onPlaybackParametersChanged(VideoRendererEventListener eventTime, VideoSize playbackParameters) {}

  public static void onAudioSinkUnderrun(
      VideoRendererEventListener eventTime, int bufferSize, long bufferSizeMs) {}

  public static void onVideoSizeChanged(
      VideoRendererEventListener eventTime, long width, int height) {}

  public static void onDroppedFrames(VideoRendererEventListener eventTime, Object obj, long durationMs) {}

  public static void onDecoderInitializing(VideoRendererEventListener eventTime,
      String decoderType, long elapsedRealtimeMs, long initializedTimestampMs) {}

  public static void onDecoderInitialized(VideoRendererEventListener eventTime,
      DecoderCounters decoderCounters) {}

  /**
   * Marked deprecated, so code that calls it gets a compiler deprecation warning; like its
   * siblings it does nothing.
   */
  @Deprecated
  public static void onDecoderInputFormatChanged(
      VideoRendererEventListener eventTime, Format format) {}

  public static void onDecoderDisabled(VideoRendererEventListener eventTime,
      DecoderCounters decoderCounters) {}

  public static void onDecoderReleased(VideoRendererEventListener eventTime, String decoderType) {}
}
