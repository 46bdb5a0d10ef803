/*
 * Shows the progress of a timed reading task on the reading page as a hint label, a progress bar
 * and an icon, and switches to a finished look once progress reaches 1.0. setupData takes a task
 * and computes a 0–1 fraction from its seconds. It then either sets that fraction directly or
 * animates the shared progress field toward it over three seconds. Every animation frame, theme
 * change and data change goes through updateStateViews, which picks visibilities and colours from
 * progress and the reader's night-mode flag. The whole view is measured to the width of the hint
 * text.
 */
package com.tormelin.ereader.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ReportReadingTimeSpecialTask
import com.tormelin.ereader.readerengine.ReadBookControl

class ReadPageTargetedCountDownView : FrameLayout {

    private lateinit var progressView: ReadPageTargetedCountDownProgressView
    private lateinit var hintView: TextView
    private lateinit var iconView: ImageView
    private lateinit var finishedView: View

    /**
     * Holds the running animation so a later setupData or cancelAnimator can stop it. It stays
     * null until the first animated call.
     */
    private var animator: ValueAnimator? = null
    private val maxProgress = 1.0F
    private var minProgress = 0.0F
    /**
     * The current fraction, from 0 to 1, shared by the animator callbacks, updateStateViews and
     * isInProgress. The finished look appears only when it equals maxProgress exactly.
     */
    private var progress = minProgress

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with this as the root attaches the layout's views as children, so the lookups
        // below search this view's own hierarchy.
        val view = LayoutInflater.from(context).inflate(R.layout.read_page_targeted_count_down, this)
        finishedView = view.findViewById(R.id.finishedView)
        progressView = view.findViewById(R.id.progressView)
        hintView = view.findViewById(R.id.hintView)
        iconView = view.findViewById(R.id.iconView)

        // This needs the four views bound above, and it also draws the initial state for progress
        // 0.
        updateTheme()
    }

    /**
     * Runs on every animation frame as well as on theme and data changes, so each visibility is
     * written only when it differs. INVISIBLE rather than GONE keeps the space of the bar and of
     * the finished background, so swapping them does not shift the layout.
     */
    private fun updateStateViews() {
        progressView.setProgress(progress)

        val nightMode = ReadBookControl.getInstance().isNightMode

        if (nightMode) {
            // This is an exact float comparison, so a task at, say, 0.999 stays in the in-progress
            // branch.
            if (progress == maxProgress) {
                if (progressView.visibility != View.INVISIBLE) {
                    progressView.visibility = View.INVISIBLE
                }
                if (finishedView.visibility != View.VISIBLE) {
                    finishedView.visibility = View.VISIBLE
                }
                finishedView.setBackgroundResource(R.drawable.read_page_targeted_reading_count_down_finished_night_bg)

                with(hintView) {
                    setTextColor(Color.parseColor("#deffffff"))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.read_page_targeted_count_down_right_icon_night,
                        0
                    )
                }
            } else {
                if (finishedView.visibility != View.INVISIBLE) {
                    finishedView.visibility = View.INVISIBLE
                }
                if (progressView.visibility != View.VISIBLE) {
                    progressView.visibility = View.VISIBLE
                }

                // Clearing all four compound drawables removes the trailing icon that the finished
                // state adds.
                with(hintView) {
                    setTextColor(Color.parseColor("#deffffff"))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                    )
                }
            }
        } else {
            if (progress == maxProgress) {
                if (progressView.visibility != View.INVISIBLE) {
                    progressView.visibility = View.INVISIBLE
                }
                if (finishedView.visibility != View.VISIBLE) {
                    finishedView.visibility = View.VISIBLE
                }

                finishedView.setBackgroundResource(R.drawable.read_page_targeted_reading_count_down_finished_bg)

                with(hintView) {
                    setTextColor(Color.parseColor("#c96f07"))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.read_page_targeted_count_down_right_icon,
                        0
                    )
                }
            } else {
                if (finishedView.visibility != View.INVISIBLE) {
                    finishedView.visibility = View.INVISIBLE
                }
                if (progressView.visibility != View.VISIBLE) {
                    progressView.visibility = View.VISIBLE
                }

                with(hintView) {
                    setTextColor(Color.parseColor("#988da5"))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                    )
                }
            }
        }
    }

    fun updateTheme() {
        if (ReadBookControl.getInstance().isNightMode) {
            iconView.setImageResource(R.drawable.read_page_targeted_count_down_icon_night)
        } else {
            iconView.setImageResource(R.drawable.read_page_targeted_count_down_icon)
        }

        progressView.applyTheme()

        updateStateViews()
    }

    /**
     * In Android, cancel also fires onAnimationEnd, so the listener in setupData redraws at the
     * last animated value and the view stays in progress. Any exception here is ignored.
     */
    fun cancelAnimator() {
        try {
            animator?.cancel()
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true for every value below 1.0, including 0 before any data arrives.
     */
    fun isInProgress(): Boolean {
        return progress != maxProgress
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)

        // The view takes the width of its hint text
        hintView.measure(
            MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.UNSPECIFIED),
            heightMeasureSpec
        )

        // Forcing EXACTLY with the hint's width makes the frame and its other children use that
        // width. That width may exceed parentWidth, because the hint was measured without a limit.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(hintView.measuredWidth, MeasureSpec.EXACTLY),
            heightMeasureSpec
        )
    }

    fun setupData(task: ReportReadingTimeSpecialTask) {
        hintView.text = task.title
        cancelAnimator()

        val newProgress: Float

        // Statuses 2 and 3 (done, reward collected or not) jump straight to the finished state with
        // no animation; 1 (not done yet) shows the progress toward TotalSeconds.
        if (task.specialTaskStatus == 2 || task.specialTaskStatus == 3) {
            newProgress = maxProgress
            progress = newProgress
            updateStateViews()
            return
        } else {
            // For example, totalSeconds 600 and needSeconds 150 give 450 / 600 = 0.75. If the
            // expression throws, the bar falls back to empty.
            newProgress = try {
                ((task.totalSeconds - task.needSeconds) * 1F) / task.totalSeconds
            } catch (e: Exception) {
                minProgress
            }
        }
        // A negative fraction becomes 0; for example, needSeconds 700 of totalSeconds 600 gives
        // about -0.17. At 0 the state is set directly with no animation.
        var value = if (newProgress < minProgress) minProgress else newProgress
        if (value == minProgress) {
            progress = value
            updateStateViews()
            return
        }
        // The animation runs from whatever progress is current, so a repeat call continues from
        // the last drawn value. The previous animator is cancelled at the start of this method.
        animator = ValueAnimator.ofFloat(progress, value).apply {
            duration = 3 * 1000L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    updateStateViews()
                }
            })
            addUpdateListener {
                // Values outside 0–1 are clamped, for example when a negative needSeconds makes
                // the fraction exceed 1, so a run toward 1.0 or more ends exactly at maxProgress.
                val progress = it.animatedValue as Float
                this@ReadPageTargetedCountDownView.progress = if (progress < 0) {
                    0F
                } else if (progress > 1) {
                    1F
                } else {
                    progress
                }
                updateStateViews()
            }
            start()
        }

        // The new title can change the width that onMeasure takes from the hint, hence the
        // relayout.
        requestLayout()
        invalidate()
    }

}
