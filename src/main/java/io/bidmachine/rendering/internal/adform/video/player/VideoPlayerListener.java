/*
 * Receives the events a video player reports, each with the player that sent it: lifecycle,
 * progress milestones, position, volume and mute changes, and errors.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import io.bidmachine.rendering.model.Error;

public interface VideoPlayerListener {

    void onPrepared(VideoPlayer player);

    void onStarted(VideoPlayer player);

    void onPaused(VideoPlayer player);

    void onResumed(VideoPlayer player);

    void onCompleted(VideoPlayer player);

    void onSkipped(VideoPlayer player);

    void onFirstQuartile(VideoPlayer player);

    void onMidpoint(VideoPlayer player);

    /**
     * Non-fatal errors; onFatalError precedes onCompleted.
     */
    void onError2(VideoPlayer player, Error error);

    void onPositionChanged(VideoPlayer player, long currentPosition);

    void onVolumeChanged(VideoPlayer player, float volume);

    void onMuteChanged(VideoPlayer player, boolean isMuted);

    void onThirdQuartile(VideoPlayer player);

    void onFatalError(VideoPlayer player, Error error);
}
