/*
 * Declares one static method taking a LoadErrorHandlingPolicy and a long position whose body runs
 * no statements.
 */
package com.applovin.exoplayer2.upstream;

public final class PlaybackUtil {
  public static void setPositionUs(LoadErrorHandlingPolicy player, long positionUs) {}
}
