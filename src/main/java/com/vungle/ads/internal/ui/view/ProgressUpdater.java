/*
 * Runs a progress poll for a video view on that view's handler; the loop ends when the view is
 * collected or playback stops.
 */
package com.vungle.ads.internal.ui.view;

import android.media.MediaPlayer;

import java.lang.ref.WeakReference;

// Updates the view's progress and re-posts itself every second while playback continues.
public final class ProgressUpdater implements Runnable {
    /**
     * Weak so a queued callback does not keep the view alive.
     */
    public final WeakReference viewRef;

    public ProgressUpdater(VideoPlayerView view) {
        this.viewRef = new WeakReference(view);
    }

    @Override
    public final void run() {
        VideoPlayerView view = (VideoPlayerView) this.viewRef.get();
        if (view == null) {
            return;
        }
        view.updateProgress();
        if (view.isPlaying.get()) {
            MediaPlayer mediaPlayer = view.mediaPlayer;
            // A null, stopped or paused player ends the rescheduling.
            if (mediaPlayer != null && mediaPlayer.isPlaying() && !view.isPaused) {
                view.handler.postDelayed(this, 1000L);
            }
        }
    }
}
