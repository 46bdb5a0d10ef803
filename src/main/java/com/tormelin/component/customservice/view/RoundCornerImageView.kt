/*
 * Image view that draws its drawable clipped to a rounded rectangle with an optional stroked
 * border, and can derive its height from its width. Radius, border width, border color and ratio
 * come from XML attributes in the two-argument constructor or from the setters; the radius and
 * border-width setters keep innerRadius in step. onSizeChanged builds the border and image
 * rectangles from the view size. onDraw turns the drawable into a bitmap, maps it into the image
 * rectangle with a shader matrix, paints it and then strokes the border on top. With neither
 * border nor radius, or with no drawable, drawing falls back to the plain image view.
 */
package com.tormelin.component.customservice.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.tormelin.component.customservice.R
import kotlin.math.max
import kotlin.math.roundToInt

internal class RoundCornerImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatImageView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        context.obtainStyledAttributes(attrs, R.styleable.CDC_CS_RoundCornerImageView).apply {
            borderWidth = getDimension(R.styleable.CDC_CS_RoundCornerImageView_borderWidth, 0F)
            borderColor = getColor(R.styleable.CDC_CS_RoundCornerImageView_borderColor, Color.TRANSPARENT)
            radius = getDimension(R.styleable.CDC_CS_RoundCornerImageView_radius, 0F)
            // Example: radius 12 and border width 4 give innerRadius 10.
            innerRadius = radius - borderWidth / 2

            ratio = getFloat(R.styleable.CDC_CS_RoundCornerImageView_ratio, 0F)

            recycle()
        }
    }

    var borderWidth = 0F
        set(value) {
            field = value
            innerRadius = radius - borderWidth / 2
            invalidate()
        }

    var borderColor = Color.TRANSPARENT
        set(value) {
            field = value
            invalidate()
        }

    var radius = 0F
        set(value) {
            field = value
            innerRadius = radius - borderWidth / 2
            invalidate()
        }

    /**
     * Corner radius for the image fill, half a border width smaller than the border's own radius.
     */
    private var innerRadius = radius - borderWidth / 2

    var ratio = 0F
        set(value) {
            field = value
            requestLayout()
        }

    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    private var imageRect = RectF()
    private var borderRect = RectF()

    private var shaderMatrix: Matrix? = Matrix()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // ratio is width divided by height; 0 keeps normal measuring.
        if (ratio == 0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            return
        }

        // The height spec is ignored here; for example, width 300 with ratio 1.5 gives height 200.
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val ratioHeight = (width / ratio).roundToInt()
        setMeasuredDimension(width, ratioHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A stroke is centered on its path, so insetting by half the width puts its outer edge on
        // the view edge. The image rectangle is inset by the full width so it sits inside the
        // stroke. Example: width 100 and border 4 give borderRect 2..98 and imageRect 4..96.
        borderRect = RectF(borderWidth / 2, borderWidth / 2, width - borderWidth / 2, height - borderWidth / 2)
        imageRect = RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth)
    }

    override fun onDraw(canvas: Canvas) {
        if (borderWidth == 0F && radius == 0F) {
            super.onDraw(canvas)
            return
        }

        val drawable = drawable ?: run {
            super.onDraw(canvas)
            return
        }

        // The paint is refreshed on each draw, so the setters only need to invalidate.
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth

        val bitmap = if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            // Opaque drawables use RGB_565, which has no alpha channel.
            val bitmapConfig = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            if (drawable is ColorDrawable) {
                // A ColorDrawable fills the whole bitmap with one color, so a 2x2 bitmap is enough
                // once the CLAMP shader stretches it.
                Bitmap.createBitmap(2, 2, bitmapConfig)
            } else {
                Bitmap.createBitmap(
                    if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else max(width, 1),
                    if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else max(height, 1),
                    bitmapConfig
                )
            }.also {
                val canvas = Canvas(it)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        }

        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        // Map the bitmap onto the area inside the border: FIT_XY stretches, other scale types center-crop
        val bWidth = bitmap.width
        val bHeight = bitmap.height
        val drawableWidth = (width - borderWidth * 2).roundToInt()
        val drawableHeight = (height - borderWidth * 2).roundToInt()
        // True when the bitmap size differs from the inner area in either axis; when both match,
        // the bitmap is drawn with no matrix.
        val scaleChanged = bWidth >= 0 && drawableWidth != bWidth || bHeight >= 0 && drawableHeight != bHeight
        val widthScale = drawableWidth.toFloat() / bWidth
        val heightScale = drawableHeight.toFloat() / bHeight
        // Taking the larger scale makes the bitmap cover both axes, so the longer side is cropped.
        val scale = max(widthScale, heightScale)
        // An earlier draw may have set the matrix to null, so it is rebuilt before use.
        if (shaderMatrix == null) shaderMatrix = Matrix()
        if (bWidth > 0 && bHeight > 0) {
            drawable.setBounds(0, 0, bWidth, bHeight)
            if (!scaleChanged) {
                shaderMatrix = null
            } else if (scaleType == ImageView.ScaleType.FIT_XY) {
                shaderMatrix?.setScale(widthScale, heightScale)
                shaderMatrix?.postTranslate(borderWidth, borderWidth)
            } else {
                val dx: Float
                var dy: Float
                // Cross-multiplying compares aspect ratios without division. Example: inner area
                // 100x100 and bitmap 200x100 give 20000 > 10000 and scale 1, so dx = (100 - 200) /
                // 2 = -50, which centers the bitmap horizontally.
                if (bWidth * drawableHeight > drawableWidth * bHeight) {
                    dx = (drawableWidth - bWidth * scale) * .5f
                    dy = 0F
                } else {
                    dx = 0F
                    dy = (drawableHeight - bHeight * scale) * .5f
                }
                shaderMatrix?.setScale(scale, scale)
                shaderMatrix?.postTranslate(dx + borderWidth, dy + borderWidth)
            }
        } else {
            // A bitmap with no positive size gets the inner-area bounds and no matrix.
            drawable.setBounds(0, 0, drawableWidth, drawableHeight)
            shaderMatrix = null
        }

        bitmapShader.setLocalMatrix(shaderMatrix)
        imagePaint.shader = bitmapShader
        // The image uses innerRadius, and the border is stroked afterwards with the full radius so
        // it covers the image's edge.
        canvas.drawRoundRect(imageRect, innerRadius, innerRadius, imagePaint)
        if (borderWidth > 0F) {
            canvas.drawRoundRect(borderRect, radius, radius, borderPaint)
        }
    }
}
