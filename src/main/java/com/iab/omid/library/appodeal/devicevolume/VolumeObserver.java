/*
 * Watches system settings and reports the music stream's volume as a ratio from 0 to 1. register
 * queues a first reading and then subscribes, and each later onChange queues another reading on
 * one background thread. That thread computes the ratio and, only when it differs from the last
 * one, posts it through the handler to the listener.
 */
package com.iab.omid.library.appodeal.devicevolume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class VolumeObserver extends ContentObserver {
    private final VolumeListener listener;
    private final AudioManager audioManager;
    private final Context context;
    private final VolumeRatioCalculator volumeRatioCalculator;
    private final Handler handler;
    /**
     * Starts at -1, which no ratio can equal, so the first reading always counts as a change and
     * is always delivered.
     */
    private final AtomicReference<Float> lastVolume = new AtomicReference<>(-1f);
    private final AtomicBoolean updatePending = new AtomicBoolean(false);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public VolumeObserver(final Handler handler,
                          final Context context,
                          final VolumeRatioCalculator volumeRatioCalculator,
                          final VolumeListener listener) {
        super(handler);
        this.handler = handler;
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeRatioCalculator = volumeRatioCalculator;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Only one update is queued at a time; further changes are folded into it
        if (updatePending.getAndSet(true)) {
            // A reading is already queued, and this change rides on it.
            return;
        }
        scheduleVolumeUpdate();
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    public void register() {
        // The reading is queued before subscribing, so the listener gets the current volume even
        // if no setting ever changes.
        scheduleVolumeUpdate();
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    private float getCurrentVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return volumeRatioCalculator.calculateVolumeRatio(currentVolume, maxVolume);
    }

    private void scheduleVolumeUpdate() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final float volume = getCurrentVolume();
                updatePending.set(false);
                // Swaps in the new ratio and compares it with the old one after unboxing, so a
                // reading of 0.5 after 0.5 posts nothing.
                if (lastVolume.getAndSet(volume) != volume) {
                    // The listener always runs on the handler's thread, never on the executor's.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVolumeChanged(volume);
                        }
                    });
                }
            }
        });
    }

}
