/*
 * Draws a countdown ring with the whole seconds left in its middle, and calls a listener once when
 * the countdown ends. The nested timer adds up real elapsed time. UpdateTask is posted through
 * UiUtils about every 16 ms: it advances the timer, turns it into a percent and seconds left, and
 * hands them to updateProgress, which redraws. Set the duration before restart or scheduleUpdate,
 * because a zero duration counts as finished on the first run. pause stops both the timer and the
 * task, and release also drops the listener.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.Nullable;

import io.bidmachine.rendering.internal.AdPhaseDefaults;
import io.bidmachine.rendering.internal.PaddingAware;
import io.bidmachine.rendering.internal.UiAction;
import io.bidmachine.rendering.model.AppearanceParams;
import io.bidmachine.rendering.model.FontStyleType;
import io.bidmachine.rendering.utils.UiUtils;
import io.bidmachine.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CircleProgressView extends View implements PaddingAware {

    public final RectF bounds = new RectF();
    public final RectF arcBounds = new RectF();

    public final ElapsedTimer timer = new ElapsedTimer();
    /**
     * Set once per run by notifyFinished. While it is true, scheduleUpdate posts nothing, and only
     * restart clears it.
     */
    public final AtomicBoolean completed = new AtomicBoolean(false);

    /**
     * Share of the duration already elapsed, from 0 to 100. The ring draws the remaining share.
     */
    public float percent = 100;
    public int secondsLeft;
    /**
     * -1 is clockwise and 1 is counterclockwise, as set by setClockwise. It gives the sign of the
     * arc's sweep in drawProgress.
     */
    public byte direction = -1;
    @Nullable
    public CompletionListener listener;
    /**
     * When true, UpdateTask counts no time while the view is not shown.
     */
    public boolean onlyVisibleWork = false;

    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint;
    public final Paint textPaint;

    public float strokeWidth;
    public float textCenterX;
    public float textCenterY;
    /**
     * The posted UpdateTask, or null when none is posted. pause can cancel the whole chain through
     * this reference because the task reposts itself, not a new instance.
     */
    public Runnable updateTask;

    public CircleProgressView(Context context) {
        super(context);
        backgroundPaint.setColor(AdPhaseDefaults.DEFAULT_BACKGROUND_COLOR);
        backgroundPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(AdPhaseDefaults.DEFAULT_PROGRESS_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(AdPhaseDefaults.DEFAULT_PROGRESS_COLOR);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        initialize(context);
    }

    private void notifyFinished() {
        // compareAndSet lets the listener fire at most once until restart clears the flag.
        if (completed.compareAndSet(false, true)) {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public void pause() {
        timer.pause();
        if (updateTask == null) {
            return;
        }
        UiUtils.cancel(updateTask);
        updateTask = null;
    }

    public void restart() {
        // Clearing the flag first keeps scheduleUpdate from returning early, and reset zeroes
        // elapsed so the countdown starts from the full duration.
        completed.set(false);
        timer.reset();
        scheduleUpdate();
    }

    public void scheduleUpdate() {
        // Cancelling any posted task first means only one UpdateTask chain runs. start then sets
        // lastTick to now, so time spent paused is not counted.
        pause();
        if (completed.get()) {
            return;
        }
        timer.start();
        updateTask = new UpdateTask();
        UiUtils.postDelayed(updateTask, 16L);
    }

    public boolean isOnlyVisibleWork() {
        return onlyVisibleWork;
    }

    public final void drawProgress(Canvas canvas) {
        // On Android a positive sweep goes clockwise. At percent 25 with direction -1, the sweep
        // is -270, drawn counterclockwise from the top, which leaves the top-right quarter empty.
        float sweepAngle = direction * (360F - 360F * percent * 0.01F);
        canvas.drawArc(bounds, 0, 360, false, backgroundPaint);
        canvas.drawArc(arcBounds, 270, sweepAngle, false, progressPaint);
    }

    public final void drawSecondsLeft(Canvas canvas) {
        canvas.drawText(
                String.valueOf(secondsLeft),
                textCenterX,
                textCenterY - (textPaint.descent() + textPaint.ascent()) / 2.0f,
                textPaint
        );
    }

    public void release() {
        pause();
        listener = null;
    }

    public void updateProgress(float value, int secondsLeft) {
        // Out-of-range values keep the previous percent instead of clamping. postInvalidate allows
        // the call from outside the UI thread.
        if (value < 0 || value > 100) {
            value = percent;
        }
        this.percent = value;
        this.secondsLeft = secondsLeft;
        postInvalidate();
    }

    public void updateBounds() {
        // The ring is the largest circle that fits the padded content area, centered on the whole
        // view rather than on the padded area.
        int diameter = Math.min(
                getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()
        );
        float distanceX = (getWidth() - diameter) / 2f;
        float distanceY = (getHeight() - diameter) / 2f;
        bounds.set(distanceX, distanceY, distanceX + diameter, distanceY + diameter);
        textCenterX = bounds.centerX();
        textCenterY = bounds.centerY();
        float offset = strokeWidth / 2;
        // A stroke is centered on its path, so insetting the arc by half the stroke keeps it
        // inside bounds.
        arcBounds.set(
                bounds.left + offset,
                bounds.top + offset,
                bounds.right - offset,
                bounds.bottom - offset
        );
        textPaint.setTextSize(computeTextSize(bounds, true));
    }

    public float computeTextSize(RectF rect, boolean withStrokeWidth) {
        float width = rect.width();
        // For a 108 px ring with a 3 px stroke, the width becomes 102 and the text size 102 ×
        // 0.7071 × 0.9 ≈ 64.9 px.
        if (withStrokeWidth) {
            width -= strokeWidth * 2;
        }
        // Side of the square inscribed in the circle, with a small margin
        return width * 0.70710677f * 0.9f;
    }

    @Override
    public void applyAppearance(AppearanceParams params) {
        // Each null parameter leaves the current paint setting as it is.
        FontStyleType fontStyleType = params.getFontStyleType();
        if (fontStyleType != null) {
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, fontStyleType.getTypeface()));
        }

        Integer backgroundColor = params.getBackgroundColor();
        if (backgroundColor != null) {
            backgroundPaint.setColor(backgroundColor);
        }

        Integer strokeWidth = params.getStrokeWidth(getContext());
        if (strokeWidth != null) {
            // The stroke width is also kept in a field because updateBounds insets the arc and
            // shrinks the text by it.
            this.strokeWidth = strokeWidth;
            progressPaint.setStrokeWidth(strokeWidth);
        }

        Integer progressColor = params.getProgressColor();
        if (progressColor != null) {
            progressPaint.setColor(progressColor);
        }

        // Rebuilding bounds applies a changed stroke width to the arc inset and the text size.
        updateBounds();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // secondsLeft is 0 before the first update and once the countdown ends, so nothing is
        // drawn then. ceil keeps it at 1 until elapsed reaches duration: 5000 ms with 4001 ms
        // elapsed still gives 1.
        if (secondsLeft != 0) {
            drawProgress(canvas);
            drawSecondsLeft(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds depend on the size, so they are rebuilt whenever it changes.
        updateBounds();
    }

    public void setClockwise(boolean isClockwise) {
        if (isClockwise) {
            direction = -1;
        } else {
            direction = 1;
        }
    }

    public void setDuration(long duration) {
        timer.setDuration(duration);
    }

    public void setListener(@Nullable CompletionListener listener) {
        this.listener = listener;
    }

    public void setOnlyVisibleWork(boolean onlyVisibleWork) {
        this.onlyVisibleWork = onlyVisibleWork;
    }

    public final void initialize(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        textCenterX = Utils.dpToPx(context, 54);
        textCenterY = Utils.dpToPx(context, 54);
        // Default 3 dp stroke, which applyAppearance may replace.
        strokeWidth = Utils.dpToPx(context, 3);
        progressPaint.setStrokeWidth(strokeWidth);
        updateBounds();
    }

    /**
     * Adds real time from SystemClock.elapsedRealtime only across ticks taken while running, and
     * caps elapsed at duration.
     */
    public static class ElapsedTimer {

        public boolean running = false;
        public long duration = 0;
        public long elapsed = 0;
        public long lastTick = 0;

        public void update() {
            if (!isRunning()) {
                return;
            }
            long tick = now();
            long elapsedTime = tick - lastTick;
            // Duration 5000, elapsed 4990 and 20 ms since lastTick give 5000, not 5010, so
            // isFinished turns true and progress stops at 100.
            elapsed = Math.min(duration, elapsed + elapsedTime);
            lastTick = tick;
        }

        public void markTick() {
            // Moves lastTick without adding time, so the next update skips this gap.
            lastTick = now();
        }

        public void start() {
            this.running = true;
            lastTick = now();
        }

        public void reset() {
            elapsed = 0;
            // Leaves the running flag as it was.
            lastTick = now();
        }

        public void pause() {
            this.running = false;
        }

        public boolean isFinished() {
            // A zero duration counts as finished at once.
            return elapsed >= duration;
        }

        public boolean isRunning() {
            return running;
        }

        public long getElapsed() {
            return elapsed;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long ms) {
            this.duration = ms;
            reset();
        }

        public long now() {
            return SystemClock.elapsedRealtime();
        }
    }

    public class UpdateTask implements UiAction {

        @Override
        public void onRun() {
            // With onlyVisibleWork off, time always counts. With it on, hidden intervals are
            // skipped through markTick and the drawn values stay unchanged, so hidden time never
            // ends the countdown.
            boolean applyValues = !isOnlyVisibleWork() || isShown();
            if (applyValues) {
                timer.update();
            } else {
                timer.markTick();
            }

            long duration = timer.getDuration();
            long elapsed = timer.getElapsed();
            if (applyValues) {
                // Duration 5000 and elapsed 1200 give secondsLeft ceil(3.8) = 4 and progress 24.
                int secondsLeft = (int) (Math.ceil(((duration - elapsed) / 1000.0d)));
                float progress = ((float) elapsed * 100) / duration;
                updateProgress(progress, secondsLeft);
            }
            // The task reposts itself until the timer finishes, then stops and notifies.
            if (timer.isFinished()) {
                notifyFinished();
            } else {
                UiUtils.postDelayed(this, 16L);
            }
        }
    }

    /**
     * The callback that is invoked when the {@link CircleProgressView} finishes its countdown.
     */
    public interface CompletionListener {

        /**
         * Callback method called when the {@link CircleProgressView} has finished its countdown.
         */
        void onComplete();
    }
}
