/*
 * Draws a progress bar inside a FrameLayout, over the background set at construction. A progress
 * drawable is clipped to a left-hand strip whose width is the progress fraction of the measured
 * width. setProgress stores the fraction and recomputes the strip. onSizeChanged sizes the
 * drawable and recomputes the strip again, so a fraction set before layout still shows once the
 * view has a size.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import com.tormelin.app.ereader.R

class ReadPagePayHintWatchAdProgressView(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    /**
     * Fraction from 0 to 1. It starts full, so the strip covers the whole width until setProgress
     * is called.
     */
    private var progress = 1F
    private var freezing = false
    private var progressWidth = 0
    private lateinit var progressDrawable: Drawable

    init {
        initResources()
    }

    fun getIsFreezing(): Boolean {
        return freezing
    }

    /**
     * 设置进度
     */
    fun setProgress(@FloatRange(from = 0.0, to = 1.0) percent: Float) {
        this.progress = percent
        // Any fraction other than exactly 1 counts as freezing, so 0.999 does too.
        freezing = percent != 1F
        // For example, 0.4 of a 300 px width gives a 120 px strip. Before layout, measuredWidth is
        // 0, so the strip stays 0 until onSizeChanged recomputes it.
        this.progressWidth = (measuredWidth * percent).toInt()
        invalidate()
    }

    fun initResources() {
        if (background == null) {
            setBackgroundResource(R.drawable.read_page_pay_hint_watch_ad_task_bg)
        }
        this.progressDrawable =
            resources.getDrawable(R.drawable.read_page_pay_hint_watch_ad_task_progress_bg)
        this.progressWidth = measuredWidth
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // When the view is disabled, the clip is empty, so no progress shows whatever the
        // fraction.
        if (isEnabled) {
            canvas.clipRect(0, 0, progressWidth, measuredHeight)
        } else {
            canvas.clipRect(0, 0, 0, measuredHeight)
        }

        progressDrawable.draw(canvas)
        canvas.restore()
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        progressDrawable.setBounds(0, 0, measuredWidth, measuredHeight)
        this.progressWidth = (measuredWidth * progress).toInt()
        invalidate()
    }
}
