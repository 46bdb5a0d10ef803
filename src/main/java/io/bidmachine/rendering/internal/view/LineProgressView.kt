/*
 * Draws a horizontal progress bar: a background line across the padded width, with a progress line
 * over it whose length follows the last percent given to onProgress. onMeasure makes both lines as
 * thick as the view's measured height. Colors from applyAppearance show on the next draw.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.VisibleForTesting;

import io.bidmachine.rendering.internal.AdPhaseDefaults;
import io.bidmachine.rendering.internal.PaddingAware;
import io.bidmachine.rendering.internal.ProgressListener;
import io.bidmachine.rendering.model.AppearanceParams;

internal class LineProgressView(context: Context) : View(context), PaddingAware, ProgressListener {

    @VisibleForTesting
    val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    @VisibleForTesting
    var lineColor = AdPhaseDefaults.DEFAULT_PROGRESS_COLOR

    @VisibleForTesting
    var lineBackgroundColor = 0

    @VisibleForTesting
    var percent = 0f

    override fun onProgress(duration: Long, elapsed: Long, percent: Float) {
        // percent is taken as 0 to 100, since onDraw divides it by 100.
        this.percent = percent
        postInvalidate()
    }

    override fun applyAppearance(params: AppearanceParams) {
        // Null values keep the current colors. No redraw is requested here.
        params.backgroundColor?.let { color -> lineBackgroundColor = color }
        params.progressColor?.let { color -> lineColor = color }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width - paddingLeft - paddingRight
        val centerY = measuredHeight / 2f + paddingTop

        linePaint.color = lineBackgroundColor
        canvas.drawLine(paddingLeft.toFloat(), centerY, (paddingLeft + width).toFloat(), centerY, linePaint)

        linePaint.color = lineColor
        // 200 px of content at percent 40 draws 80 px of progress from the left padding.
        val lineProgressWidth: Float = percent * width / 100
        canvas.drawLine(paddingLeft.toFloat(), centerY, paddingLeft + lineProgressWidth, centerY, linePaint)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A stroke as thick as the view's height makes each line fill the view vertically.
        linePaint.strokeWidth = measuredHeight.toFloat()
    }
}
