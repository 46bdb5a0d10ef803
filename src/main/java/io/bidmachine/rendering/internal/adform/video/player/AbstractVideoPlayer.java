/*
 * Wraps a concrete media player behind a guarded lifecycle and turns its state into listener
 * events. Subclasses supply the do* and query* primitives, and the public methods here catch their
 * failures and route them to error callbacks. finishPlayback performs a start that was deferred
 * until the player is prepared, and applyVolume turns a new volume into mute and volume events.
 * Shared atomic flags tie the parts together: pendingResume carries a start request across a
 * re-prepare, and stopped silences most events after completion. ProgressTimer polls the position
 * on the UI thread to report progress and fire quartile milestones.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.net.Uri;

import io.bidmachine.rendering.internal.UiAction;
import io.bidmachine.rendering.model.Error;
import io.bidmachine.rendering.utils.UiUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractVideoPlayer implements VideoPlayer {

    /**
     * Posts a tick every 16 ms while running; see ProgressTimer.
     */
    public final ProgressTimer progressTimer;
    /**
     * True while a start is requested but not yet performed; startFromPosition sets it, and pause
     * clears it or finishPlayback consumes it once.
     */
    public final AtomicBoolean pendingResume;
    public final AtomicBoolean preparedNotified;
    /**
     * Set by notifyCompleted and cleared only by resetToStart; while it is set, most notifications
     * return early and play restarts from the end position.
     */
    public final AtomicBoolean stopped;
    /**
     * Starts at -1 so the first real position, including 0, is reported.
     */
    public final AtomicLong lastReportedPosition;
    public volatile boolean muted;
    public volatile boolean focusLost;
    /**
     * Captured only on the first loss in a row, so repeated losses don't overwrite it with the
     * forced mute.
     */
    public volatile boolean mutedBeforeFocusLoss;
    /**
     * Never cleared here; once true, errors from reportError become fatal and onEnded takes
     * effect.
     */
    public volatile boolean playRequested;
    public Uri sourceUri;
    /**
     * Position used to resume after a re-prepare; updated by pause and by explicit start
     * positions.
     */
    public long savedPosition;
    /**
     * Stays -1 until updateDuration reads it; milestones are skipped while it is not positive.
     */
    public long duration;
    public VideoPlayerListener listener;

    public AbstractVideoPlayer() {
        this.muted = false;
        this.playRequested = false;
        this.duration = -1L;

        this.progressTimer = new ProgressTimer(16);
        this.preparedNotified = new AtomicBoolean(false);
        this.pendingResume = new AtomicBoolean(false);
        this.stopped = new AtomicBoolean(false);
        this.lastReportedPosition = new AtomicLong(-1L);
    }

    @Override
    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public final VideoPlayerListener getListener() {
        return listener;
    }

    public abstract void doStart();

    public abstract void doPause();

    public abstract void doReset();

    public abstract void doPrepare();

    public abstract void doLoad(Uri uri) throws IOException;

    public abstract void doSeek(long position);

    public abstract long queryPosition();

    public abstract long queryDuration();

    public abstract void doSetVolume(float volume);

    public abstract boolean doIsPlaying();

    public abstract boolean doIsPrepared();

    public abstract float doGetVolume();

    @Override
    public void onAudioFocusGained(Integer focusChange) {
        // Regaining focus restores full volume unless the player was muted before focus was lost,
        // and losing it sets volume to 0. The subclasses report that 0 through applyVolume, which
        // sets muted, so the mute state from before the loss is kept aside.
        boolean restoreMuted = focusLost ? mutedBeforeFocusLoss : muted;
        focusLost = false;
        setVolumeSafe(restoreMuted ? 0.0F : 1.0F);
    }

    @Override
    public void onAudioFocusLost(Integer focusChange) {
        if (!focusLost) {
            focusLost = true;
            mutedBeforeFocusLoss = muted;
        }
        setVolumeSafe(0.0F);
    }

    @Override
    public void onEnded() {
        // Ignored before any play call or after completion. Otherwise the player is paused at the
        // end position and the end is reported as skipped, not as completed.
        if (!playRequested || stopped.get()) return;

        pause();
        seekSafely(getDuration());
        notifySkipped();
    }

    @Override
    public void prepare() {
        try {
            preparePlayer();
        } catch (Exception runtimeException) {
            notifyError(runtimeException);
        }
    }

    @Override
    public void play() {
        try {
            playRequested = true;
            // After completion, playback restarts at the end position; otherwise null keeps the
            // current or saved position.
            Long position = stopped.get() ? Long.valueOf(getDuration()) : null;
            startFromPosition(position);
        } catch (Exception runtimeException) {
            handleFailure(runtimeException);
        }
    }

    @Override
    public void pause() {
        try {
            // Cleared first so that a prepare still in progress won't auto-start through
            // finishPlayback.
            pendingResume.set(false);
            pausePlayer();
            // Stored so that a later re-prepare resumes from here.
            savedPosition = readPosition();
        } catch (Exception runtimeException) {
            // Ignored
        }
    }

    /**
     * Reports a pause and stops position polling without pausing the player itself.
     */
    public void haltRendering() {
        notifyPaused();
        stopProgressTimer();
    }

    public void resumeRendering() {
        notifyResumed();
        scheduleProgressTimer();
    }

    @Override
    public void resetToStart() {
        try {
            // Cleared before the restart so its events are not suppressed; the milestone reset
            // makes Started fire again. The timer itself is not scheduled here.
            stopped.set(false);
            ProgressTimer.resetProgress(progressTimer);
            startFromPosition(0L);
        } catch (Exception runtimeException) {
            handleFailure(runtimeException);
        }
    }

    @Override
    public void setSource(Uri uri) {
        try {
            loadSource(uri);
            // Recorded only after a successful load, so a failed load keeps the previous source
            // for re-preparing.
            sourceUri = uri;
        } catch (Exception runtimeException) {
            // Ignored
        }
    }

    @Override
    public float getVolume() {
        try {
            return getVolumeLevel();
        } catch (Exception runtimeException) {
            return 0.0F;
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void destroy() {
        // With the listener gone, every notify method becomes a no-op.
        listener = null;
        stopProgressTimer();
    }

    public final void startFromPosition(Long position) {
        // This is set before restorePlayback, so that if the player is not prepared and gets
        // re-prepared, finishPlayback resumes it.
        pendingResume.set(true);
        // isPreparedSafely returns false if the query throws, which sends the call down the
        // re-prepare path.
        restorePlayback(isPreparedSafely(), position);
    }

    public final void restorePlayback(boolean preparedState, Long position) {
        try {
            if (position != null) {
                savedPosition = position;
            }

            // The player's prepared state decides here. An unprepared player is reset, reloaded
            // from sourceUri and prepared again instead of started directly.
            if (preparedState) {
                if (position != null) seekSafely(position);

                startPlayer();
            } else {
                // No start happens on this path; finishPlayback later seeks to savedPosition and
                // starts, using the pendingResume set by the caller.
                resetPlayer();
                if (sourceUri != null) loadSource(sourceUri);
                preparePlayer();
            }
        } catch (Exception runtimeException) {
            // Routed through reportError, so the failure is fatal only after play has been
            // requested.
            reportThrowable(runtimeException);
        }
    }

    public void startPlayer() {
        doStart();
    }

    public void pausePlayer() {
        doPause();
    }

    public void resetPlayer() {
        doReset();
    }

    public void preparePlayer() {
        doPrepare();
    }

    public boolean isPlayerPlaying() {
        return doIsPlaying();
    }

    public boolean isPlayerPrepared() {
        return doIsPrepared();
    }

    /**
     * Duration is read before resuming so milestones and end seeks use the real value;
     * compareAndSet makes the deferred start run at most once per request.
     */
    public void finishPlayback() {
        updateDuration();

        if (pendingResume.compareAndSet(true, false)) {
            restorePlayback(true, savedPosition);
        }

        // Sent even when stopped, since notifyPrepared checks only its own flag.
        notifyPrepared();
    }

    public void loadSource(Uri uri) throws IOException {
        doLoad(uri);
    }

    public void seekTo(long position) {
        doSeek(position);
    }

    public void seekSafely(long position) {
        try {
            seekTo(position);
        } catch (Exception runtimeException) {
            // Ignored
        }
    }

    public void scheduleProgressTimer() {
        // No polling after completion; resetToStart clears stopped but does not schedule the timer
        // itself.
        if (stopped.get()) return;

        ProgressTimer.startTimer(progressTimer);
    }

    public void stopProgressTimer() {
        ProgressTimer.stopTimer(progressTimer);
    }

    public void applyVolume(float volume) {
        // Mute events fire only when the volume crosses zero, while the volume event fires on
        // every call not suppressed by stopped.
        updateMuteState(volume);
        notifyVolumeChanged(volume);
    }

    public void updateMuteState(float volume) {
        // Example: going from 0.5 to 0 sets muted and reports true, going from 0 to 0 does
        // nothing, and going from 0 to 0.3 reports false.
        if (volume == 0.0F && !muted) {
            muted = true;
            notifyMuteChanged(true);
        } else if (volume != 0.0F && muted) {
            muted = false;
            notifyMuteChanged(false);
        }
    }

    public float getVolumeLevel() {
        return doGetVolume();
    }

    /**
     * Failures are swallowed, and no volume event is sent from here.
     */
    public void setVolumeSafe(float volume) {
        try {
            setVolumeInternal(volume);
        } catch (Exception runtimeException) {
            // Ignored
        }
    }

    public void setVolumeInternal(float volume) {
        doSetVolume(volume);
    }

    public void notifyVolumeChanged(float volume) {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onVolumeChanged(this, volume);
        }
    }

    // Reported only once per player instance
    public void notifyPrepared() {
        // Unlike the other notifications, this one ignores stopped.
        if (!preparedNotified.compareAndSet(false, true)) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onPrepared(this);
        }
    }

    public void notifyStarted() {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onStarted(this);
        }
    }

    public void notifyPaused() {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onPaused(this);
        }
    }

    public void notifyResumed() {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onResumed(this);
        }
    }

    // Marks the player as stopped; later events are suppressed until resetToStart
    public void notifyCompleted() {
        // compareAndSet makes onCompleted fire once until resetToStart clears stopped.
        if (!stopped.compareAndSet(false, true)) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onCompleted(this);
        }
    }

    public void notifySkipped() {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onSkipped(this);
        }
    }

    public void notifyFirstQuartile() {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onFirstQuartile(this);
        }
    }

    public void notifyMidpoint() {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onMidpoint(this);
        }
    }

    public void notifyThirdQuartile() {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onThirdQuartile(this);
        }
    }

    public void notifyMuteChanged(boolean mute) {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onMuteChanged(this, mute);
        }
    }

    /**
     * Non-fatal path: the player is not marked stopped.
     */
    public void notifyError(Throwable throwable) {
        dispatchError(Error.fromThrowable(throwable));
    }

    public void dispatchError(Error error) {
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onError2(this, error);
        }
    }

    public void reportThrowable(Throwable throwable) {
        reportError(Error.fromThrowable(throwable));
    }

    public void reportError(Error error) {
        // Before play, errors are ordinary; after it, they end playback with onFatalError followed
        // by onCompleted.
        if (playRequested) {
            reportFatalError(error);
        } else {
            dispatchError(error);
        }
    }

    public void reportFatalError(Error error) {
        // Drops a second fatal error after the first has set stopped through notifyCompleted.
        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onFatalError(this, error);
        }

        notifyCompleted();
    }

    public boolean isPlayingSafely() {
        try {
            return isPlayerPlaying();
        } catch (Exception runtimeException) {
            return false;
        }
    }

    public boolean isPreparedSafely() {
        try {
            return isPlayerPrepared();
        } catch (Exception runtimeException) {
            return false;
        }
    }

    public long readDuration() {
        return queryDuration();
    }

    public long readPosition() {
        return queryPosition();
    }

    /**
     * Always fatal, whatever playRequested is.
     */
    public void handleFailure(Throwable throwable) {
        reportFatalError(Error.fromThrowable(throwable));
    }

    /**
     * Null on failure; reportPosition and checkMilestones then skip their work.
     */
    public Long currentPositionOrNull() {
        try {
            return readPosition();
        } catch (Exception runtimeException) {
            return null;
        }
    }

    public void reportPosition(Long position) {
        if (position == null) return;

        // Consecutive duplicates are dropped; the value is stored before the stopped check, so it
        // updates even when the event is suppressed.
        if (lastReportedPosition.getAndSet(position) == position) return;

        if (stopped.get()) return;

        VideoPlayerListener currentListener = getListener();
        if (currentListener != null) {
            currentListener.onPositionChanged(this, position);
        }
    }

    public final void updateDuration() {
        try {
            // On failure the previous value, initially -1, stays.
            duration = readDuration();
        } catch (Exception runtimeException) {
            // Ignored
        }
    }

    /**
     * A self-reposting UI action: scheduleTick posts it, each tick reposts itself after
     * intervalMs, and cancelTick clears running and removes the pending post. The running flag
     * stops a tick that was already dispatched from reposting.
     */
    public class ProgressTimer implements UiAction {

        public final AtomicBoolean running = new AtomicBoolean(false);
        /**
         * Index of the next milestone to fire; it advances by at most one per tick.
         */
        public final AtomicInteger milestoneIndex = new AtomicInteger(0);
        public final int intervalMs;

        public ProgressTimer(int intervalMs) {
            this.intervalMs = intervalMs;
        }

        public static void startTimer(ProgressTimer v) {
            v.scheduleTick();
        }

        public static void stopTimer(ProgressTimer v) {
            v.cancelTick();
        }

        public static void resetProgress(ProgressTimer v) {
            v.resetMilestones();
        }

        @Override
        public void tick() {
            // A tick that runs after cancelTick stops here and does not repost.
            if (!running.get()) return;

            // Milestones need a prepared player, but the position is still reported either way.
            if (isPreparedSafely()) {
                checkMilestones();
            }

            reportPosition(currentPositionOrNull());

            UiUtils.postDelayed(this, intervalMs);
        }

        public final void scheduleTick() {
            // Cancelling first keeps at most one post pending when start is called repeatedly.
            cancelTick();
            running.set(true);
            UiUtils.post(this);
        }

        public final void cancelTick() {
            running.set(false);
            UiUtils.cancel(this);
        }

        private void resetMilestones() {
            milestoneIndex.set(0);
        }

        // Fires progress events at 0, 25, 50, 75 and 100 percent of the duration
        private void checkMilestones() {
            Long position = currentPositionOrNull();
            if (position == null) {
                return;
            }

            long duration = getDuration();
            // Also guards the division below; -1 means the duration has not been read yet.
            if (duration <= 0L) {
                return;
            }

            float progressPercent = position.longValue() * 100.0F / duration;
            int nextIndex = milestoneIndex.get();

            // Milestone n fires once progress exceeds n*25-1 percent. With duration 20000 and
            // position 4900, progress is 24.5 and index 1's threshold is 24, so the first quartile
            // fires. Index 0's threshold of -1 passes at any position, so Started fires on the
            // first prepared tick.
            if (progressPercent <= (nextIndex * 25.0F) - 1.0F) {
                return;
            }

            // Only one milestone per call, so a seek past several quartiles fires them on
            // successive ticks.
            switch (nextIndex) {
                case 0:
                    notifyStarted();
                    break;
                case 1:
                    notifyFirstQuartile();
                    break;
                case 2:
                    notifyMidpoint();
                    break;
                case 3:
                    notifyThirdQuartile();
                    break;
                case 4:
                    // Fires once progress passes 99% and sets stopped, which silences later
                    // position and milestone events.
                    notifyCompleted();
                    break;
                default:
                    // No action for other milestones
                    break;
            }

            // Past index 4 the threshold is 124 percent, which a position within the duration
            // cannot reach.
            milestoneIndex.incrementAndGet();
        }
    }
}
