/*
 * Draws a progress value, clamped to 0..1, as a horizontal bar or, when mode is 1, as a ring, with
 * optional text centred in the view. The setters only store values, and several of them simply
 * forward to another setter. Only updateProgress and refresh call invalidate, so after using the
 * other setters a caller must call one of those two for the change to appear. onDraw reuses one
 * Paint and one RectF in both branches, so it sets the style, width, cap and colour before each
 * draw.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A progress (0 to 1) with a text in its middle, drawn as a bar (mode 0) or a ring (mode 1): the
 * track, the filled part in the progress colour (from the end side when reversed) and a border.
 */
class JProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var mode = 0
    private var trackColor = Color.LTGRAY
    private var progressColor = Color.BLUE
    private var borderColor = Color.TRANSPARENT
    private var borderWidth = 0f
    private var paddingSize = 0f
    private var innerPadding = 0f
    private var cornerRadius = 0f
    private var roundCap = false
    private var reverse = false
    private var textVisible = true
    private var percent = 0f
    private var text = ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rect = RectF()

    fun setMode(mode: Int) { this.mode = mode }
    fun setProgressStyle(style: Int) = setMode(style)
    fun setTrackColor(color: Int) { trackColor = color }
    fun setProgressBackgroundColor(color: Int) = setTrackColor(color)
    fun setProgressColor(color: Int) { progressColor = color }
    fun setBorderColor(color: Int) { borderColor = color }
    fun setBorderWidth(width: Float) { borderWidth = width }
    fun setTextColor(color: Int) { textPaint.color = color }
    fun setProgressTextColor(color: Int) = setTextColor(color)
    fun setTextSize(px: Float) { textPaint.textSize = px }
    fun setProgressTextSize(px: Float) = setTextSize(px)
    fun setTextBold(bold: Boolean) { textPaint.isFakeBoldText = bold }
    fun setTextVisible(visible: Boolean) { textVisible = visible }
    /** The text always sits in the middle. */
    fun setGravityMode(mode: Int) {}
    fun setTextPlace(place: Int) = setGravityMode(place)
    /** Space around the drawing. */
    fun setPaddingSize(px: Float) { paddingSize = px }
    /** Thickness of the ring. */
    fun setInnerPadding(px: Float) { innerPadding = px }
    fun setCornerRadius(px: Float) { cornerRadius = px }
    fun setRoundCap(round: Boolean) { roundCap = round }
    fun setReverse(reverse: Boolean) { this.reverse = reverse }
    /** Changes are drawn at once; there is no animation. */
    fun setAnimated(animated: Boolean) {}
    /**
     * Clamping keeps the arc sweep within ±360 degrees and the bar fill within the bar width; for
     * example, 1.3 becomes 1 and -0.2 becomes 0.
     */
    fun setPercent(percent: Float) { this.percent = percent.coerceIn(0f, 1f) }
    fun setProgress(percent: Float) = setPercent(percent)
    fun refresh() = invalidate()

    fun updateProgress(percent: Float, text: String) {
        setPercent(percent)
        this.text = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The ring thickness is innerPadding when positive, otherwise borderWidth with a floor of
        // 1 px; for example, innerPadding 0 and borderWidth 0.5 give 1.
        val stroke = if (innerPadding > 0) innerPadding else borderWidth.coerceAtLeast(1f)
        if (mode == 1) {
            // A stroke is centred on the oval's edge, so the inset adds half the stroke. For
            // example, width 200, height 120, padding 4 and stroke 10 give inset 9 and size 102,
            // so the rect runs from (49,9) to (151,111).
            val inset = paddingSize + stroke / 2
            val size = minOf(width, height) - 2 * inset
            rect.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = stroke
            paint.strokeCap = Paint.Cap.BUTT
            paint.color = trackColor
            canvas.drawOval(rect, paint)
            if (borderWidth > 0) {
                paint.color = borderColor
                paint.strokeWidth = borderWidth
                canvas.drawOval(rect, paint)
                // Restores the track thickness so that the progress arc is not drawn at the border
                // width.
                paint.strokeWidth = stroke
            }
            paint.color = progressColor
            paint.strokeCap = if (roundCap) Paint.Cap.ROUND else Paint.Cap.BUTT
            // The arc starts at the top, at -90 degrees. When reversed, the negative sweep runs
            // counter-clockwise; for example, percent 0.25 gives a sweep of 90 or -90.
            canvas.drawArc(rect, -90f, 360f * percent * if (reverse) -1 else 1, false, paint)
        } else {
            rect.set(paddingSize, paddingSize, width - paddingSize, height - paddingSize)
            paint.style = Paint.Style.FILL
            paint.color = trackColor
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
            // The whole rounded rect is drawn under a clip, so the fill keeps the rounded corners
            // at its outer end. For example, a bar width of 300 and percent 0.4 fill 120 px from
            // the left, or from the right when reversed. save and restore remove the clip before
            // the border is drawn.
            val filled = rect.width() * percent
            canvas.save()
            if (reverse) canvas.clipRect(rect.right - filled, rect.top, rect.right, rect.bottom)
            else canvas.clipRect(rect.left, rect.top, rect.left + filled, rect.bottom)
            paint.color = progressColor
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
            canvas.restore()
            if (borderWidth > 0) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = borderWidth
                paint.color = borderColor
                // Shrinks the rect by half the border so the stroke stays inside it; the next
                // onDraw resets the rect with rect.set.
                rect.inset(borderWidth / 2, borderWidth / 2)
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
            }
        }
        if (textVisible && text.isNotEmpty()) {
            // The baseline is the centre minus the mean of descent and ascent (ascent is
            // negative), which places the middle of the glyphs at the view's centre.
            val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(text, width / 2f, y, textPaint)
        }
    }
}
