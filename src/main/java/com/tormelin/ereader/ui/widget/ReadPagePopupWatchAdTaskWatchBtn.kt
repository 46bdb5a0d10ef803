/*
 * Draws a progress fill behind a centred white label, which shows as a partly filled button.
 * initViews sets the background, loads the fill drawable at its intrinsic size and adds the
 * TextView. setProgress turns a fraction into a pixel width. onDraw clips the fill to that width,
 * or to zero width while the button is disabled or "animating". updateProgress and setWatchText
 * switch the animating flag, and so decide whether the fill shows at all.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.FloatRange

import com.tormelin.app.ereader.R

/**
 * 看广告任务
 */
class ReadPagePopupWatchAdTaskWatchBtn : FrameLayout {

    private var watchText: TextView? = null

    private var progressWidth: Int = 0

    private var progressPercent: Float =0.0f  //进度百分比

    private var progressDrawable: Drawable? = null

    private var animating: Boolean = false //当前是否处于动画状态，动画中不绘制进度

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }


    //设置文字
    fun setWatchText(text: String) {
        watchText?.text = text
        if (animating) {
            animating = false
        }
        invalidate()
    }

    //设置进度
    fun setProgress(@FloatRange(from = 0.0, to = 1.0) percent: Float) {
        // For an intrinsic width of 200 px and percent 0.25 this gives 50 px; with no drawable the
        // width is 0.
        progressWidth = (percent * (progressDrawable?.intrinsicWidth ?: 0)).toInt()
        invalidate()
        this.progressPercent = percent
    }

    /**
     * Only the label and the animating flag change here; progress is checked only against exactly
     * 1.0f, which ends the hidden-fill state.
     */
    fun updateProgress(progress: Float, textStr: String) {
        watchText?.text = textStr
        if (!animating)
        {
            animating = true
            invalidate()
        }
        if (progress == 1.0f)
        {
            animating = false
            invalidate()
        }
    }

    fun initViews() {
        setBackgroundResource(R.drawable.read_page_popup_watch_ad_task_watch_btn_bg)
        progressDrawable = resources.getDrawable(R.drawable.read_page_popup_watch_ad_task_watch_btn_progress)
        // The fill keeps its intrinsic size rather than the button's size, so a full bar spans the
        // drawable's own width.
        progressDrawable?.setBounds(
            0,
            0,
            progressDrawable?.intrinsicWidth ?: 0,
            progressDrawable?.intrinsicHeight ?: 0
        )
        // Starts at full width, so the whole fill shows until setProgress is called.
        progressWidth = progressDrawable?.intrinsicWidth ?:0

        watchText = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(14f)
            setTextColor(Color.WHITE)
            setText(R.string.watch)
        }

        val watchTextLP = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        addView(watchText, watchTextLP)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // A clip of zero width hides the fill entirely while the text child is still drawn.
        if (isEnabled && !animating)
        {
            canvas.clipRect(0, 0, progressWidth, measuredHeight)
        }
        else
        {
            canvas.clipRect(0, 0, 0, measuredHeight)
        }
        progressDrawable?.draw(canvas)
        canvas.restore()
        super.onDraw(canvas)
    }
}
