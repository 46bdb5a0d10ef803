/*
 * Adapts a media3 ExoPlayer to the AbstractVideoPlayer hooks. Each do* and query* override
 * forwards to the matching ExoPlayer call. A PlayerView, returned by getView, renders the player
 * with its built-in controller hidden. Events flow back the other way: PlayerEventListener turns
 * ExoPlayer's playing, state, position, volume and error callbacks into base-class calls such as
 * resumeRendering, finishPlayback and reportThrowable, each through a static handle helper.
 */
package io.bidmachine.rendering.internal.adform.video.player.exo;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.media3.common.MediaItem;
import io.bidmachine.media3.common.PlaybackException;
import io.bidmachine.media3.common.Player;
import io.bidmachine.media3.exoplayer.ExoPlayer;
import io.bidmachine.media3.ui.PlayerView;

import io.bidmachine.rendering.internal.adform.video.player.AbstractVideoPlayer;

public class ExoVideoPlayer extends AbstractVideoPlayer {
    public final ExoPlayer player;
    public final PlayerView playerView;

    public ExoVideoPlayer(@NonNull Context context) {
        player = new ExoPlayer.Builder(context).build();
        // This listener is the only route by which ready, ended, error and volume changes reach
        // the base class. Without it, the wrapper would issue commands but never learn their
        // outcome.
        player.addListener(new PlayerEventListener());
        playerView = new PlayerView(context);
        playerView.setPlayer(player);
        playerView.setUseController(false);
    }

    @Override
    public void doReset() {
        // stop keeps the media item but returns ExoPlayer to STATE_IDLE. doIsPrepared then reads
        // false, and doPrepare can prepare the same item again.
        player.stop();
    }

    @Override
    public void doPrepare() {
        player.prepare();
    }

    @Override
    public void doStart() {
        player.play();
    }

    @Override
    public void doPause() {
        player.pause();
    }

    @Override
    public boolean doIsPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean doIsPrepared() {
        // Only STATE_READY counts. IDLE, BUFFERING (for example while a seek loads) and ENDED all
        // report not prepared.
        return player.getPlaybackState() == Player.STATE_READY;
    }

    @Override
    public float doGetVolume() {
        return player.getVolume();
    }

    @Override
    public void doLoad(@NonNull Uri uri) {
        MediaItem mediaItem = new MediaItem.Builder()
            .setUri(uri)
            .build();
        // Replaces any item set before. Nothing loads until doPrepare calls prepare.
        player.setMediaItem(mediaItem);
    }

    @Override
    public long queryDuration() {
        // While the duration is still unknown, ExoPlayer returns C.TIME_UNSET, a negative
        // constant, rather than a length in milliseconds.
        return player.getDuration();
    }

    @Override
    public void doSeek(long position) {
        player.seekTo(position);
    }

    @Override
    public void doSetVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public long queryPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void destroy() {
        // Base teardown runs while the player is still live. After release, this ExoPlayer cannot
        // be used again, and unbinding the view drops its reference to the player.
        super.destroy();
        player.release();
        playerView.setPlayer(null);
    }

    @NonNull
    @Override
    public View getView() {
        return playerView;
    }

    private static void handlePlay(@NonNull ExoVideoPlayer exoPlayer) {
        exoPlayer.resumeRendering();
    }

    private static void handlePause(@NonNull ExoVideoPlayer exoPlayer) {
        exoPlayer.haltRendering();
    }

    private static void handleEnded(@NonNull ExoVideoPlayer exoPlayer) {
        exoPlayer.notifyCompleted();
    }

    private static void handleError(@NonNull ExoVideoPlayer exoPlayer, @NonNull Throwable throwable) {
        exoPlayer.reportThrowable(throwable);
    }

    private static void handlePosition(@NonNull ExoVideoPlayer exoPlayer, @Nullable Long position) {
        exoPlayer.reportPosition(position);
    }

    private static void handleVolume(@NonNull ExoVideoPlayer exoPlayer, float volume) {
        exoPlayer.applyVolume(volume);
    }

    private static void handleReady(@NonNull ExoVideoPlayer exoPlayer) {
        exoPlayer.finishPlayback();
    }

    /*
     * =================================================
     *  MARK:- EventListener
     * =================================================
     */

    public class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlayerError(@NonNull PlaybackException throwable) {
            handleError(ExoVideoPlayer.this, throwable);
        }

        @Override
        public void onPositionDiscontinuity(
            Player.PositionInfo oldPosition,
            Player.PositionInfo newPosition,
            int reason
        ) {
            // Only the new position is forwarded and the reason is ignored, so seeks and automatic
            // jumps are reported alike. The primitive positionMs is boxed into the Long parameter.
            handlePosition(ExoVideoPlayer.this, newPosition.positionMs);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // ExoPlayer reports isPlaying true only when it is ready, playWhenReady is set and
            // playback is not suppressed. A buffering stall therefore also ends up in handlePause.
            if (isPlaying) {
                handlePlay(ExoVideoPlayer.this);
            } else {
                handlePause(ExoVideoPlayer.this);
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // This callback fires on every transition into READY, so handleReady can run again
            // after each seek or rebuffer completes, not only after the first prepare.
            if (state == Player.STATE_READY) {
                handleReady(ExoVideoPlayer.this);
            } else if (state == Player.STATE_ENDED) {
                handleEnded(ExoVideoPlayer.this);
            }
        }

        @Override
        public void onVolumeChanged(float volume) {
            // ExoPlayer raises this after doSetVolume too, so a volume set through the wrapper
            // comes back into applyVolume.
            handleVolume(ExoVideoPlayer.this, volume);
        }
    }
}
