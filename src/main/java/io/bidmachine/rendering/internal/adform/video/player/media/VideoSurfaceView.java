/*
 * Hosts a full-size, centred AspectRatioTextureView and connects its texture to a MediaPlayer.
 * When the texture becomes available, a Surface is wrapped around it, set on the player and
 * stored. When the texture is destroyed, the SurfaceCallback is told first, then the player is
 * detached and the Surface released. The aspect ratio is read when a player is attached and
 * updated by the player's size-change events. releaseView undoes all of this.
 */
package io.bidmachine.rendering.internal.adform.video.player.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.adform.video.player.TextureListener;
import io.bidmachine.rendering.internal.view.AspectRatioTextureView;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

public final class VideoSurfaceView extends FrameLayout {

    @NonNull
    public final AspectRatioTextureView textureView;

    @Nullable
    public MediaPlayer mediaPlayer;

    @Nullable
    public SurfaceCallback listener;

    /**
     * The Surface created from the current texture, owned by this view and freed by
     * releaseSurface.
     */
    @Nullable
    public Surface surface;

    public VideoSurfaceView(@NonNull Context context) {
        super(context);
        textureView = new AspectRatioTextureView(context);
        textureView.setSurfaceTextureListener(new SurfaceTextureCallback());
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Nullable
    public final SurfaceCallback getListener() {
        return listener;
    }

    public final void setListener(@Nullable SurfaceCallback listener) {
        this.listener = listener;
    }

    public final void releaseView() {
        // The player is detached before the Surface is released, so it is not left pointing at a
        // freed Surface.
        setSurfaceOnPlayer(null);
        releaseSurface();
        mediaPlayer = null;
        // Dropping the texture listener stops later texture events from creating a new Surface
        // after release.
        textureView.setSurfaceTextureListener(null);
    }

    public final void releaseSurface() {
        if (surface != null) {
            surface.release();
        }
        surface = null;
    }

    public final void setMediaPlayer(@Nullable MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // Uses float division: 1920x1080 gives about 1.778. A player with no source reports
            // 0x0, and 0/0f yields NaN.
            setVideoAspectRatio(mediaPlayer.getVideoWidth() / ((float) mediaPlayer.getVideoHeight()));
            mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener());
        }
        this.mediaPlayer = mediaPlayer;
    }

    public final void setVideoAspectRatio(float videoAspectRatio) {
        textureView.setVideoAspectRatio(videoAspectRatio);
    }

    @Nullable
    public final Unit setSurfaceOnPlayer(@Nullable Surface surface) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
                return Unit.INSTANCE;
            } else {
                return null;
            }
        } catch (Throwable throwable) {
            return null;
        }
    }

    public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            // Recomputed on each size report: 1280x720 gives about 1.778.
            setVideoAspectRatio(width / ((float) height));
        }
    }

    public final class SurfaceTextureCallback implements TextureListener {

        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
            Surface surface = new Surface(surfaceTexture);
            // If no player is attached yet, setSurfaceOnPlayer does nothing and the Surface is
            // only stored.
            setSurfaceOnPlayer(surface);
            VideoSurfaceView.this.surface = surface;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
            // The listener runs before the player is detached, so MediaPlayerVideo can react while
            // the player still holds the Surface.
            SurfaceCallback callback = getListener();
            if (callback != null) {
                callback.onSurfaceDestroyed();
            }
            setSurfaceOnPlayer(null);
            releaseSurface();
            // Returning true tells TextureView to release the SurfaceTexture itself.
            return true;
        }
    }
}
