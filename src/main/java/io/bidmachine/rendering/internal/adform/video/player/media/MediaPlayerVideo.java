/*
 * Wraps android.media.MediaPlayer as an AbstractVideoPlayer that draws into a VideoSurfaceView,
 * which hands its texture Surface to the player. Commands go down through the do* overrides:
 * doLoad resets the player and sets the source, then doPrepare starts asynchronous preparation.
 * PreparedListener later seeks to 1 ms, sets prepared and calls finishPlayback. Player and surface
 * events come back up through the listener inner classes and static handle helpers into base-class
 * report methods. MediaPlayer has no playing-state callback, so startPlayer and pausePlayer call
 * resumeRendering and haltRendering themselves.
 */
package io.bidmachine.rendering.internal.adform.video.player.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import io.bidmachine.rendering.internal.adform.video.player.AbstractVideoPlayer;
import io.bidmachine.rendering.model.Error;

public class MediaPlayerVideo extends AbstractVideoPlayer {

    public final Context context;
    public final MediaPlayer mediaPlayer;
    public final VideoSurfaceView videoView;
    /**
     * Mirrors the last volume applied, starting at MediaPlayer's full volume of 1. doGetVolume
     * reads it because MediaPlayer offers no volume getter.
     */
    public float volume = 1f;
    /**
     * MediaPlayer has no prepared-state getter either, so PreparedListener sets this and loading a
     * source, stopping or an error clears it.
     */
    public volatile boolean prepared;

    public MediaPlayerVideo(@NonNull Context context) {
        // Only the application context is kept, and it is used only by setDataSource. The view
        // below takes the caller's context instead.
        this.context = context.getApplicationContext();
        mediaPlayer = new MediaPlayer();
        // With looping off, reaching the end stops playback and fires CompletionListener rather
        // than restarting.
        mediaPlayer.setLooping(false);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .build()
        );
        mediaPlayer.setOnPreparedListener(new PreparedListener());
        mediaPlayer.setOnErrorListener(new ErrorListener());
        mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener());
        mediaPlayer.setOnCompletionListener(new CompletionListener());

        videoView = new VideoSurfaceView(context);
        videoView.setListener(new SurfaceCallbackHandler());
        // At this point no source is set, so the size read here is 0x0. The size listener
        // registered by setMediaPlayer supplies the real ratio later.
        videoView.setMediaPlayer(mediaPlayer);
    }

    @Override
    public void startPlayer() {
        super.startPlayer();
        resumeRendering();
    }

    @Override
    public void pausePlayer() {
        super.pausePlayer();
        haltRendering();
    }

    // ===================
    // Overridden methods
    // ===================

    @Override
    public void doReset() {
        // Cleared before stop so doIsPrepared reads false at once. After stop, MediaPlayer needs
        // prepareAsync again before it can start.
        prepared = false;
        mediaPlayer.stop();
    }

    @Override
    public void doPrepare() {
        // Returns immediately. The outcome arrives later through PreparedListener on success or
        // ErrorListener on failure.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void doStart() {
        mediaPlayer.start();
    }

    @Override
    public void doPause() {
        mediaPlayer.pause();
    }

    @Override
    public boolean doIsPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public boolean doIsPrepared() {
        return prepared;
    }

    @Override
    public void setVolumeInternal(float volume) {
        this.volume = volume;
        // The field is set before the base call, so doGetVolume already returns the new value
        // while the base class handles the change.
        super.setVolumeInternal(volume);
        applyVolume(volume);
    }

    @Override
    public float doGetVolume() {
        return volume;
    }

    @Override
    public void doLoad(@NonNull Uri path) throws IOException {
        prepared = false;
        // reset returns MediaPlayer to its Idle state, the only state that accepts setDataSource.
        // Without it, loading a second source would throw IllegalStateException.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(context, path);
    }

    @Override
    public long queryDuration() {
        // MediaPlayer returns -1 when no duration is available, for example for live streams.
        return mediaPlayer.getDuration();
    }

    @Override
    public void doSeek(long positionInMs) {
        // MediaPlayer takes an int, so the long is narrowed. Values above Integer.MAX_VALUE
        // milliseconds, about 24.8 days, wrap.
        mediaPlayer.seekTo((int) positionInMs);
    }

    @Override
    public void doSetVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public long queryPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The view detaches and frees its Surface before the player is reset and released.
        videoView.releaseView();
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    @NonNull
    @Override
    public View getView() {
        return videoView;
    }

    private static void handleFatalError(@NonNull MediaPlayerVideo mediaPlayerVideo, @NonNull Error error) {
        mediaPlayerVideo.reportFatalError(error);
    }

    private static void handleCompletion(@NonNull MediaPlayerVideo mediaPlayerVideo) {
        mediaPlayerVideo.notifyCompleted();
    }

    private static void handlePosition(@NonNull MediaPlayerVideo mediaPlayerVideo, @Nullable Long position) {
        mediaPlayerVideo.reportPosition(position);
    }

    private static void handleError(@NonNull MediaPlayerVideo mediaPlayerVideo,
                                    @NonNull Error error) {
        mediaPlayerVideo.reportError(error);
    }

    private static void handlePrepared(@NonNull MediaPlayerVideo mediaPlayerVideo) {
        mediaPlayerVideo.finishPlayback();
    }

    // ====================================================
    // Listeners
    // ====================================================

    public class SurfaceCallbackHandler implements SurfaceCallback {
        @Override
        public void onSurfaceDestroyed() {
            // A lost surface is escalated to a fatal error only when isPreparedSafely passes. If
            // it is lost before preparation, nothing is reported here.
            if (isPreparedSafely()) {
                handleFatalError(MediaPlayerVideo.this, new Error("Surface Destroyed"));
            }
        }
    }

    public class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // Returning true marks the error as handled. MediaPlayer then does not also call
            // OnCompletionListener, so no completion follows the error.
            prepared = false;
            handleError(MediaPlayerVideo.this, new Error("MediaPlayer - onError (what - " + what + ", extra - " + extra + ")"));
            return true;
        }
    }

    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            handleCompletion(MediaPlayerVideo.this);
        }
    }

    public class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // The seek completes asynchronously, and SeekCompleteListener then reports the
            // resulting position.
            mediaPlayer.seekTo(1);
            // Set before handlePrepared so that doIsPrepared already reads true inside
            // finishPlayback.
            prepared = true;
            handlePrepared(MediaPlayerVideo.this);
        }
    }

    public class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            // Runs after every seek, including the 1 ms seek issued on prepare.
            // currentPositionOrNull supplies the reported value.
            handlePosition(MediaPlayerVideo.this, currentPositionOrNull());
        }
    }
}
