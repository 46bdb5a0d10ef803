/*
 * Draws an image clipped to a rectangle with its own radius at each corner, adds an optional
 * stroked border and a foreground colour fill over it, and can derive its height from its width.
 * Corner radii are kept as start/end values. resolveCornerRadius maps them to left/right by layout
 * direction, mathInnerRadius takes half the border off each, and resetPath builds the outer and
 * inner paths over the rectangles set by resetRect. Setters that change geometry rerun these steps
 * in that order and then invalidate. onDraw fills the inner path with a shader over the drawable's
 * bitmap and strokes the outer path.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView

import com.tormelin.ereader.core.R

import kotlin.math.max

class RoundCornerImageView : AppCompatImageView {

    private var _foregroundColor: Int = 0

    private var _borderWidth: Float = 0F

    private var _borderColor: Int = 0

    /**
     * Only the uniform radius path (setAllRadius) sets this, and setRelativeRadius clears it;
     * drawing reads the four corner fields, not this one.
     */
    private var _radius: Float = 0F

    private var _topStartRadius: Float = 0F

    private var _topEndRadius: Float = 0F

    private var _bottomStartRadius: Float = 0F

    private var _bottomEndRadius: Float = 0F

    /**
     * Width-to-height ratio used by onMeasure; 0 leaves measuring to the superclass.
     */
    private var _ratio: Float = 0F

    @get:ColorInt
    var borderColor: Int
        get() = _borderColor
        set(value) {
            _borderColor = value
            invalidate()
        }

    var borderWidth: Float
        get() = _borderWidth
        set(value) {
            _borderWidth = value
            // Order matters: the inner radii depend on the border, and resetPath builds from the
            // rectangles that resetRect produces, so resetRect must run before resetPath.
            mathInnerRadius()
            resetRect()
            resetPath()
            invalidate()
        }

    var bottomEndRadius: Float
        get() = _bottomEndRadius
        set(value) {
            _bottomEndRadius = value
            // Corner setters re-resolve left/right before computing the inner radii, since
            // mathInnerRadius reads the resolved values; the rectangles do not depend on radii, so
            // resetRect is not rerun.
            resolveCornerRadius()
            mathInnerRadius()
            resetPath()
            invalidate()
        }

    var bottomStartRadius: Float
        get() = _bottomStartRadius
        set(value) {
            _bottomStartRadius = value
            resolveCornerRadius()
            mathInnerRadius()
            resetPath()
            invalidate()
        }

    @get:ColorInt
    var foregroundColor: Int
        get() = _foregroundColor
        set(value) {
            _foregroundColor = value
            invalidate()
        }

    var radius: Float
        get() = _radius
        set(value) {
            // Copies the value into all four corners; setAllRadius already resolves left/right.
            setAllRadius(value)
            mathInnerRadius()
            resetPath()
            invalidate()
        }

    var ratio: Float
        get() = _ratio
        set(value) {
            _ratio = value
            // The ratio changes the measured height, so a layout pass is needed, not only a
            // redraw.
            requestLayout()
            invalidate()
        }

    var topEndRadius: Float
        get() = _topEndRadius
        set(value) {
            _topEndRadius = value
            resolveCornerRadius()
            mathInnerRadius()
            resetPath()
            invalidate()
        }

    var topStartRadius: Float
        get() = _topStartRadius
        set(value) {
            _topStartRadius = value
            resolveCornerRadius()
            mathInnerRadius()
            resetPath()
            invalidate()
        }

    constructor(context: Context) : super(context)

    /**
     * A positive radius attribute overrides every per-corner attribute; otherwise the corners are
     * taken as given. Paths are not built here because the view has no size yet, and onSizeChanged
     * builds them.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.RoundCornerImageView,
        ).apply {
            _foregroundColor = getColor(R.styleable.RoundCornerImageView_foregroundColor, 0)
            _borderWidth = getDimension(R.styleable.RoundCornerImageView_borderWidth, 0F)
            _borderColor = getColor(R.styleable.RoundCornerImageView_borderColor, 0)
            _radius = getDimension(R.styleable.RoundCornerImageView_radius, 0F)
            _topStartRadius = getDimension(R.styleable.RoundCornerImageView_top_start_radius, 0F)
            _topEndRadius = getDimension(R.styleable.RoundCornerImageView_top_end_radius, 0F)
            _bottomStartRadius = getDimension(
                R.styleable.RoundCornerImageView_bottom_start_radius,
                0F,
            )
            _bottomEndRadius = getDimension(R.styleable.RoundCornerImageView_bottom_end_radius, 0F)
            if (_radius > 0) {
                setAllRadius(_radius)
            } else {
                resolveCornerRadius()
            }
            mathInnerRadius()
            _ratio = getFloat(R.styleable.RoundCornerImageView_ratio, 0F)
            // The TypedArray must be recycled once reading is done.
            recycle()
        }
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        // The clipped path is used when there is a border or any rounded corner. A uniform radius
        // counts because setAllRadius copies it into every corner.
        if (borderWidth != 0F || topStartRadius != 0F || topEndRadius != 0F || bottomStartRadius != 0F || bottomEndRadius != 0F) {
            val drawable = drawable
            if (drawable == null) {
                super.onDraw(canvas)
            } else {
                borderPaint.color = borderColor
                borderPaint.strokeWidth = borderWidth
                imagePaint.shader = generateBitmapShader(drawable)
                // The stroke is centred on the outer rectangle, which is inset by half the border,
                // so it covers the band from the view edge to the inner rectangle. Example: border
                // 4 gives an outer rectangle inset 2, a 4 px stroke spanning 0 to 4, and the image
                // starting at 4.
                canvas.drawPath(innerPath, imagePaint)
                if (borderWidth > 0) {
                    canvas.drawPath(path, borderPaint)
                }
            }
        } else {
            super.onDraw(canvas)
        }

        // Runs on both branches and fills the outer path, so it also covers the border.
        if (foregroundColor != Color.TRANSPARENT) {
            foregroundPaint.color = foregroundColor
            canvas.drawPath(path, foregroundPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: a width spec size of 300 and ratio 1.5 give a height of round(200) = 200. The
        // height spec is ignored, and the width is the spec size whatever its mode.
        if (ratio == 0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = round(width / ratio)
            setMeasuredDimension(width, height)
        }
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        // Start/end corners swap sides when the direction changes, so the resolved radii, the
        // inner radii and the paths are rebuilt.
        resolveCornerRadius()
        mathInnerRadius()
        resetPath()
        invalidate() // 通知 View 重新绘制
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Both rectangles follow the view size, so they and the paths built on them are rebuilt.
        resetRect()
        resetPath()
    }

    fun setRelativeRadius(
        topStartRadius: Float = 0F,
        topEndRadius: Float = 0F,
        bottomStartRadius: Float = 0F,
        bottomEndRadius: Float = 0F,
    ) {
        // Clearing the uniform value makes the radius getter report 0 once corners may differ;
        // omitted corners default to 0, which gives a square corner.
        this._radius = 0F
        this._topStartRadius = topStartRadius
        this._topEndRadius = topEndRadius
        this._bottomStartRadius = bottomStartRadius
        this._bottomEndRadius = bottomEndRadius
        resolveCornerRadius()
        mathInnerRadius()
        resetPath()
        // 通知 View 重新绘制
        invalidate()
    }

    /**
     * Image-path radii: each resolved radius minus half the border width.
     */
    private var innerBottomLeftRadius = 0F

    private var innerBottomRightRadius = 0F

    private var innerTopLeftRadius = 0F

    private var innerTopRightRadius = 0F

    /**
     * Radii per physical corner after start/end are mapped through the layout direction; these
     * shape the outer path.
     */
    private var resolvedBottomLeftRadius = 0F

    private var resolvedBottomRightRadius = 0F

    private var resolvedTopLeftRadius = 0F

    private var resolvedTopRightRadius = 0F

    private val foregroundPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
    }

    private val imagePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val borderPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
        }
    }

    /**
     * Outer rectangle, inset by half the border so the centred stroke stays inside the view.
     */
    private var rectF: RectF = RectF()

    private val path: Path = Path()

    /**
     * Image rectangle, inset by the full border width.
     */
    private var innerRectF: RectF = RectF()

    private val innerPath: Path = Path()

    /**
     * Reused between draws; null gives the shader the identity mapping.
     */
    private var _matrix: Matrix? = Matrix()

    /**
     * Builds a clamped shader over the drawable's bitmap and maps it onto the area inside the
     * border. FIT_XY scales each axis separately; every other scale type is handled like
     * center-crop, scaling by the larger factor and centring the overflowing axis. Example: a
     * 200×100 bitmap in a 100×100 area gives scales 0.5 and 1, so scale 1. Because 200·100 >
     * 100·100, dx = (100 − 200)·0.5 = −50, and the border width is added to it.
     */
    private fun generateBitmapShader(drawable: Drawable): BitmapShader {
        val bitmap = drawable.toBitmap()
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val dxWidth = round(width - borderWidth * 2)
        val dxHeight = round(height - borderWidth * 2)
        // Scaling is skipped only when the bitmap already matches the inner size on both axes.
        val scaled = bitmapWidth >= 0 && dxWidth != bitmapWidth || bitmapHeight >= 0 && dxHeight != bitmapHeight
        var dstWidth = dxWidth.toFloat()
        var dstHeight = dxHeight.toFloat()
        val scaleXByView = dstWidth / bitmapWidth
        val scaleYByView = dstHeight / bitmapHeight
        val scaleByView = max(scaleXByView, scaleYByView)
        if (_matrix == null) _matrix = Matrix()
        if (bitmap.width > 0 && bitmap.height > 0) {
            drawable.setBounds(0, 0, bitmap.width, bitmap.height)
            when {
                !scaled -> {
                    // No matrix for this draw; the next draw that needs one makes a new one.
                    _matrix = null
                }

                ImageView.ScaleType.FIT_XY == scaleType -> {
                    // 适配XY模式，分别缩放
                    _matrix?.setScale(scaleXByView, scaleYByView)
                    _matrix?.postTranslate(borderWidth, borderWidth)
                }

                else -> {
                    // 适配视图框(eg:centerCrop)，取 ScaleXY 最大值
                    var dx = 0f
                    var dy = 0f
                    if (bitmapWidth * dxHeight > dxWidth * bitmapHeight) {
                        // 水平填满
                        dx = (dstWidth - bitmapWidth * scaleByView) * 0.5f
                    } else {
                        // 竖直填满
                        dy = (dstHeight - bitmapHeight * scaleByView) * 0.5f
                    }
                    _matrix?.setScale(scaleByView, scaleByView)
                    _matrix?.postTranslate(dx + borderWidth, dy + borderWidth)
                }
            }
        } else {
            // 图片宽高不大于0时，按视图尺寸设置边界且不使用矩阵
            drawable.setBounds(0, 0, dxWidth, dxHeight)
            _matrix = null
        }
        bitmapShader.setLocalMatrix(_matrix)
        return bitmapShader
    }

    /**
     * A BitmapDrawable's own bitmap is used as is. Any other drawable is rendered into a new
     * bitmap on each call: RGB_565 when opaque, otherwise ARGB_8888. A ColorDrawable gets a 2×2
     * bitmap that the shader matrix stretches. Other drawables use their intrinsic size, or the
     * view's size (at least 1) when the intrinsic size is not positive.
     */
    private fun Drawable.toBitmap(): Bitmap {
        if (this is BitmapDrawable) return bitmap
        val config = if (opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = if (this is ColorDrawable) {
            Bitmap.createBitmap(2, 2, config)
        } else {
            Bitmap.createBitmap(
                if (intrinsicWidth > 0) intrinsicWidth else max(width, 1),
                if (intrinsicHeight > 0) intrinsicHeight else max(height, 1),
                config
            )
        }
        val canvas = Canvas(bitmap)
        // The bounds match the bitmap, so the drawable paints the whole of it.
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)
        return bitmap
    }

    private fun round(value: Float): Int = Math.round(value)

    /**
     * Example: corner 12 and border 4 give radius 12 on the outer rectangle (inset 2) and radius
     * 10 on the inner one (inset 4), so both arcs share a centre 14 px in from the edges.
     */
    private fun mathInnerRadius() {
        innerTopLeftRadius = resolvedTopLeftRadius - borderWidth / 2F
        innerTopRightRadius = resolvedTopRightRadius - borderWidth / 2F
        innerBottomLeftRadius = resolvedBottomLeftRadius - borderWidth / 2F
        innerBottomRightRadius = resolvedBottomRightRadius - borderWidth / 2F
    }

    /**
     * Each radii array holds x/y pairs in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect expects. The rectangles must already match the current
     * size and border.
     */
    private fun resetPath() {
        path.reset()
        path.addRoundRect(
            rectF,
            floatArrayOf(
                resolvedTopLeftRadius, resolvedTopLeftRadius,
                resolvedTopRightRadius, resolvedTopRightRadius,
                resolvedBottomRightRadius, resolvedBottomRightRadius,
                resolvedBottomLeftRadius, resolvedBottomLeftRadius,
            ),
            Path.Direction.CW,
        )
        path.close()

        innerPath.reset()
        innerPath.addRoundRect(
            innerRectF,
            floatArrayOf(
                innerTopLeftRadius, innerTopLeftRadius,
                innerTopRightRadius, innerTopRightRadius,
                innerBottomRightRadius, innerBottomRightRadius,
                innerBottomLeftRadius, innerBottomLeftRadius,
            ),
            Path.Direction.CW,
        )
        innerPath.close()
    }

    private fun resetRect() {
        rectF = RectF(borderWidth / 2F, borderWidth / 2F, width - borderWidth / 2F, height - borderWidth / 2F)
        innerRectF = RectF(
            borderWidth,
            borderWidth,
            width - borderWidth,
            height - borderWidth,
        )
    }

    private fun resolveCornerRadius() {
        // In right-to-left layouts start is the right side, so start and end swap between left and
        // right.
        if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            resolvedTopLeftRadius = topEndRadius
            resolvedTopRightRadius = topStartRadius
            resolvedBottomLeftRadius = bottomEndRadius
            resolvedBottomRightRadius = bottomStartRadius
        } else {
            resolvedTopLeftRadius = topStartRadius
            resolvedTopRightRadius = topEndRadius
            resolvedBottomLeftRadius = bottomStartRadius
            resolvedBottomRightRadius = bottomEndRadius
        }
    }

    private fun setAllRadius(radius: Float) {
        this._radius = radius
        this._topStartRadius = radius
        this._topEndRadius = radius
        this._bottomStartRadius = radius
        this._bottomEndRadius = radius
        resolveCornerRadius()
    }
}
