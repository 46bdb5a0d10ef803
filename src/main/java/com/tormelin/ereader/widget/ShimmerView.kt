/*
 * Draws a bitmap band that slides horizontally across the view, scaled to the view's height. A
 * ValueAnimator moves a value from -1 to 1, stores it in progress, and onDraw reads it to place
 * the band. The bitmap comes from a drawable resource or a Drawable and is copied or rendered into
 * a private Bitmap. That bitmap is recycled and cleared when the animation ends or is stopped.
 * startAnimation needs a measured view and a loadable image; with autoStart it is called from
 * onSizeChanged once the size is nonzero.
 */
package com.tormelin.ereader.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.tormelin.app.ereader.R

import kotlin.jvm.JvmOverloads
import kotlin.math.max

// 微光视图：显示一个流动的光泽效果
class ShimmerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint()
    /**
     * At -1 the band's right edge sits at x 0, so nothing is visible between runs.
     */
    private var progress = -1f
    private var animator: ValueAnimator? = null
    private var duration = 1200L
    /**
     * Counts extra runs after the first, so the defaults of 1 and 1200 ms play the sweep twice,
     * 2400 ms in all.
     */
    private var repeatCount = 1
    private var shimmerBitmap: Bitmap? = null
    private var imageResId = 0
    private var autoStart = false
    private var started = false

    init {
        paint.setAntiAlias(true)
        paint.setDither(true)

        // Attributes are read by index below, so the indices 0 to 3 must match the positions in
        // R.styleable.ShimmerView.
        val a: TypedArray = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.ShimmerView,
            0, 0
        )
        try {
            imageResId = a.getResourceId(1, 0)
            duration = a.getInteger(2, 1200).toLong()
            repeatCount = a.getInteger(3, 1)
            autoStart = a.getBoolean(0, false)
        } finally {
            a.recycle()
        }
    }

    fun startAnimation() {
        if (started) return
        // With no measured height there is nothing to scale the bitmap to; onSizeChanged calls
        // this again when autoStart is set.
        if (this.width == 0 || this.height == 0) return

        if (shimmerBitmap == null && imageResId != 0) {
            loadShimmerBitmap()
        }

        // A missing resource or a failed load leaves no bitmap, and the view stays idle.
        if (shimmerBitmap == null) return

        animator = ValueAnimator.ofFloat(-1f, 1f).apply {
            setDuration(this@ShimmerView.duration)
            setRepeatCount(this@ShimmerView.repeatCount)
            setInterpolator(LinearInterpolator())
            addUpdateListener { animation ->
                progress = animation.animatedValue as Float
                invalidate()
            }

            addListener(object : AnimatorListenerAdapter() {
                // ValueAnimator also calls this after cancel(), so stopping or detaching resets
                // started and progress here too. The bitmap is recycled, so the next
                // startAnimation reloads it from imageResId.
                override fun onAnimationEnd(animation: Animator) {
                    this@ShimmerView.started = false
                    this@ShimmerView.progress = -1f
                    val tmp = shimmerBitmap
                    tmp?.recycle()
                    this@ShimmerView.shimmerBitmap = null
                    this@ShimmerView.invalidate()
                }
            })
            start()
        }
        this.started = true
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null

        val tmp = shimmerBitmap
        tmp?.recycle()
        shimmerBitmap = null
    }

    private fun loadShimmerBitmap() {
        if (imageResId == 0) return

        if (shimmerBitmap != null) shimmerBitmap!!.recycle()
        shimmerBitmap = null

        // Any exception while loading is swallowed, which leaves shimmerBitmap null.
        try {
            var drawable = ContextCompat.getDrawable(
                context, imageResId
            )?.mutate()

            drawable ?: return

            if (drawable is BitmapDrawable && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled) {
                // Copying into a mutable bitmap means that recycling shimmerBitmap later leaves
                // the drawable's own bitmap untouched.
                shimmerBitmap = drawable.getBitmap().copy(drawable.getBitmap().config, true)
            } else {
                shimmerBitmap = createBitmapFromDrawable(drawable)
            }
        } catch (e: Exception) {
        }
    }

    private fun createBitmapFromDrawable(drawable: Drawable): Bitmap {
        // A drawable with no intrinsic size reports -1, and max turns that into a 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(
            max(drawable.intrinsicWidth, 1),
            max(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = shimmerBitmap
        if (bitmap == null || bitmap.isRecycled) return

        canvas.save()
        canvas.clipRect(0, 0, this.width, this.height)

        // This fits the bitmap to the view height: a 200x100 bitmap in a 50-pixel-tall view gives
        // scale 0.5 and a drawn width of 100.
        val scale = height / bitmap.getHeight().toFloat()
        val scaledBitmapWidth = bitmap.getWidth() * scale

        val totalDistance = width + scaledBitmapWidth
        // The offset runs from -scaled bitmap width at progress -1 to the view width at progress 1. With
        // width 300 and scaled bitmap width 100, progress 0 puts the left edge at 400 * 0.5 - 100 = 100.
        val currentPosition = totalDistance * ((progress + 1) / 2) - scaledBitmapWidth

        val destRect = RectF(
            currentPosition, 0f,
            currentPosition + scaledBitmapWidth, height.toFloat()
        )
        // A null source rect draws the whole bitmap, stretched into destRect.
        canvas.drawBitmap(bitmap, null, destRect, paint)

        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (autoStart && w > 0 && h > 0 && !started) {
            startAnimation()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != VISIBLE) {
            // The animator is paused whenever the view is hidden and resumed only while a run is
            // still marked started.
            animator?.pause()
        } else if (started) {
            animator?.resume()
        }
    }

    // 设置动画时长
    fun setDuration(duration: Long) {
        this.duration = duration
        animator?.setDuration(duration)
    }

    // 设置重复次数
    fun setRepeatCount(repeatCount: Int) {
        this.repeatCount = repeatCount
        animator?.setRepeatCount(repeatCount)
    }

    // 设置微光图片资源
    fun setShimmerImage(@DrawableRes resId: Int) {
        // Skips reloading the same resource while its bitmap is still held.
        if (this.imageResId == resId && this.shimmerBitmap != null) return

        this.imageResId = resId
        loadShimmerBitmap()
        invalidate()
    }

    // 设置微光图片Drawable
    fun setShimmerImage(drawable: Drawable) {
        // With the resource id cleared, loadShimmerBitmap cannot replace this bitmap. Once an
        // animation ends and recycles it, startAnimation finds nothing to reload and returns.
        this.imageResId = 0
        this.shimmerBitmap = createBitmapFromDrawable(drawable)
        invalidate()
    }
}
