/*
 * Draws a countdown bar whose colours come from ReadBookControl's night mode. The fill drawable is
 * stretched over the whole view and clipped to a width of progress × measuredWidth. applyTheme
 * reloads both drawables and reapplies the stored progress, and onMeasure keeps the fill bounds
 * equal to the view's size.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.annotation.FloatRange

import com.tormelin.app.ereader.R
import com.tormelin.ereader.readerengine.ReadBookControl

class ReadPageTargetedCountDownProgressView : View {

    private var progressDrawable: Drawable? = null

    private var progress: Float = 0.0f //当前进度

    private var progressWidth: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyTheme()
    }

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) percent: Float) {
        this.progress = percent
        // With measuredWidth 300 and percent 0.4 this is 120 px; before the first measure,
        // measuredWidth is 0, so the width is 0.
        progressWidth = (percent * measuredWidth).toInt()
        invalidate()
    }

    fun applyTheme() {
        if (ReadBookControl.getInstance().isNightMode) {
            setBackgroundResource(R.drawable.read_page_targeted_reading_count_down_night_bg)
            progressDrawable =
                resources.getDrawable(R.drawable.read_page_targeted_reading_count_down_progress_night_bg)
        } else {
            setBackgroundResource(R.drawable.read_page_targeted_reading_count_down_bg)
            progressDrawable =
                resources.getDrawable(R.drawable.read_page_targeted_reading_count_down_progress_bg)
        }
        // Before measuring these bounds are 0×0; onMeasure sets them to the real size.
        progressDrawable?.setBounds(0, 0, measuredWidth, measuredHeight)
        setProgress(progress)
    }

    fun resetProgress() {
        progressWidth = 0
        // applyTheme ends in setProgress(progress), which recomputes progressWidth from the stored
        // progress.
        applyTheme()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Only the left progressWidth pixels of the full-size fill are drawn.
        canvas.clipRect(0, 0, progressWidth, measuredHeight)
        progressDrawable?.draw(canvas)
        canvas.restore()
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Kept in step with the size so a drawable loaded before measurement still covers the
        // whole view.
        progressDrawable?.setBounds(0, 0, measuredWidth, measuredHeight)
    }
}
