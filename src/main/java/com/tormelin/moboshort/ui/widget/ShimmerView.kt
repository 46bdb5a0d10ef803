package com.tormelin.moboshort.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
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

/**
 * A lightweight View that overlays a moving shimmer light effect on any background content.
 * 支持在任意背景内容上覆盖移动的光效。
 * 支持自动播放、手动控制、自定义图片
 */
class ShimmerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 动画进度（-1f 不可见, 0f 中间, 1f 不可见）
    private var animatedValue = -1f

    // 动画持续时间（毫秒）
    private var duration = 1200L

    // 动画重复次数（INFINITE 或具体次数）
    private var repeatCount = 1

    // 光效图片的资源 ID（应为前景图片，带透明通道效果更佳）
    private var shimmerImageResId = 0

    // Shimmer 图层的 Bitmap 缓存
    private var shimmerBitmap: Bitmap? = null

    // 真正用于绘制动画的 ValueAnimator
    private var animator: ValueAnimator? = null

    // 是否自动开始（由 XML 配置）
    private var autoStart = false

    // 控制"防止重复启动"（手动 start 或 onSizeChanged 中触发）
    private var started = false

    // 用于绘制 Bitmap 的画笔（可设置 alpha、颜色 filter 等）
    private val paint = Paint().apply {
        isAntiAlias = true
        isDither = true
    }

    init {
        // 从 XML 属性读取配置
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ShimmerView,
            0,
            0
        )
        try {
            // 读取光效图片
            shimmerImageResId = a.getResourceId(R.styleable.ShimmerView_shimmerImage, 0)
            // 读取持续时间，默认 1200
            duration = a.getInteger(
                R.styleable.ShimmerView_shimmerDuration,
                duration.toInt()
            ).toLong()
            // 读取重复次数，默认 1
            repeatCount = a.getInteger(
                R.styleable.ShimmerView_shimmerRepeatCount,
                repeatCount
            )
            // 是否自动开始，默认 false
            autoStart = a.getBoolean(R.styleable.ShimmerView_shimmerAutoStart, false)
        } finally {
            a.recycle()
        }
    }

    /**
     * 启动 Shimmer 动画。
     * - 自动缓存光效 Bitmap
     * - 创建 ValueAnimator 驱动 animatedValue 从 -1 到 1
     * - 动画结束时恢复状态
     */
    fun startAnimation() {
        // 如果已经开始或尺寸为 0 则忽略
        if (started || (width == 0 || height == 0)) {
            return
        }



        // 如果 Bitmap 还没缓存且图片已设置，就加载一次
        if (shimmerBitmap == null && shimmerImageResId != 0) {
            loadShimmerBitmap()
        }
        // Without a usable bitmap nothing can be drawn, so no animator is started and started
        // stays false.
        if (shimmerBitmap == null) return

        // 创建动画，负责不断挪动光效位置
        val animator = ValueAnimator.ofFloat(-1f, 1f).apply {
            this.duration = this@ShimmerView.duration
            this.repeatCount = this@ShimmerView.repeatCount
            interpolator = LinearInterpolator()
            addUpdateListener {
                // 每帧更新 animatedValue，触发重绘
                this@ShimmerView.animatedValue = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                // 动画结束时恢复数据
                override fun onAnimationEnd(animation: Animator) {
                    // The bitmap is released at the end, so each later start reloads it from the
                    // resource id.
                    started = false
                    this@ShimmerView.animatedValue = -1f
                    shimmerBitmap?.recycle()
                    shimmerBitmap = null
                    invalidate()
                }
            })
        }
        animator.start()
        this.animator = animator
        // Set after start; the end listener resets it, so a finished run allows starting again.
        started = true
    }

    /**
     * 停止 Shimmer 动画并清理 Bitmap 资源。
     */
    fun stopAnimation() {
        // Cancel also fires onAnimationEnd, which resets started, animatedValue and the bitmap.
        animator?.cancel()
        animator = null
        // 释放占用的 Bitmap
        shimmerBitmap?.recycle()
        shimmerBitmap = null
    }

    /**
     * 将配置的资源 ID 转换为可用 Bitmap。
     * 支持 VectorDrawable 或 BitmapDrawable。
     */
    fun loadShimmerBitmap() {
        if (shimmerImageResId == 0) return

        // 回收旧 Bitmap
        shimmerBitmap?.recycle()
        shimmerBitmap = null

        try {
            val drawable = ContextCompat.getDrawable(context, shimmerImageResId)
                ?.mutate()


            if (drawable != null) {
                shimmerBitmap = if (drawable is BitmapDrawable && drawable.bitmap != null && !drawable.bitmap.isRecycled) {
                    // Copied as mutable so recycling this bitmap never recycles the drawable's
                    // shared bitmap.
                    drawable.bitmap.copy(drawable.bitmap.config, true)
                } else {
                    drawableToBitmap(drawable)
                }
            }
        } catch (e: Exception) {
            // Any load failure leaves no bitmap, so drawing and starting are skipped.
            shimmerBitmap = null
        }
    }

    /**
     * 将 Drawable 渲染到 Bitmap。
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // Drawables with no intrinsic size (reported as -1) get a 1x1 bitmap instead of failing in
        // createBitmap.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * 当 View 临时 detach 时，需清理 animator，避免泄漏。
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    /**
     * 真正的绘制逻辑：在 View 区域内计算当前 shimmer 矩形并绘制 Bitmap。
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Also skips drawing when no image is set or the animation has ended.
        val bitmap = shimmerBitmap ?: return
        // 如果 Bitmap 已被释放，则直接返回
        if (bitmap.isRecycled) return

        canvas.save()

        // 把 shimmer 限制在 View 区域内
        canvas.clipRect(0, 0, width, height)

        // 根据 animatedValue 线性映射光效位置（-1 在左侧之外，1 在右侧之外）
        val totalLength = (width + bitmap.width).toFloat()
        // Maps -1..1 linearly so the image starts fully left of the view and ends fully right:
        // with width 300 and bitmap width 100, value 0 puts the left edge at 100.
        val shimmerStart = -bitmap.width + (animatedValue + 1f) / 2f * totalLength

        // 根据视图高度缩放图片，保持原始纵横比
        val scaleY = height / bitmap.height.toFloat()
        // Width is scaled by the height factor so the drawn image keeps its aspect ratio; the
        // travel range above uses the unscaled width, so a scaled image may not fully enter or
        // leave.
        val shimmerEnd = shimmerStart + bitmap.width * scaleY

        // 定义 shimmer 的可视矩形
        val destRect = RectF(
            shimmerStart,
            0f,
            shimmerEnd,
            height.toFloat()
        )

        // 绘制 Bitmap
        canvas.drawBitmap(bitmap, null, destRect, paint)

        canvas.restore()
    }

    /**
     * 尺寸已知后，如果启用了 autoStart 且未手动启动，则自动 startAnimation。
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Width and height are zero before layout, so auto start waits until a real size is known.
        if (autoStart && w > 0 && h > 0 && !started) {
            startAnimation()
        }
    }

    /**
     * 处理可见性变化，在不可见时暂停动画以节省资源。
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Pausing keeps progress; resume applies only while a run is active.
        if (visibility != VISIBLE) {
            // 不可见时暂停动画
            animator?.pause()
        } else if (started) {
            // 可见时恢复动画
            animator?.resume()
        }
    }

    /**
     * 设置动画持续时间（毫秒）。
     */
    fun setDuration(durationMillis: Long) {
        duration = durationMillis
        // Applies to a running animator too, not only to later starts.
        animator?.duration = durationMillis
    }

    /**
     * 设置动画重复次数。
     */
    fun setRepeatCount(count: Int) {
        repeatCount = count
        animator?.repeatCount = count
    }

    /**
     * 设置 Shimmer 光效图像（资源 ID）。
     */
    fun setShimmerImage(@DrawableRes drawableResId: Int) {
        // Reloads even for the same id when the bitmap was released, e.g. after an animation
        // ended.
        if (shimmerImageResId != drawableResId || shimmerBitmap == null) {
            shimmerImageResId = drawableResId
            loadShimmerBitmap()
            invalidate()
        }
    }

    /**
     * 设置 Shimmer 光效图像（Drawable 对象）。
     */
    fun setShimmerImage(drawable: Drawable) {
        // Clearing the id stops startAnimation from reloading over this bitmap; after it ends and
        // releases the bitmap, the image must be set again.
        shimmerImageResId = 0
        shimmerBitmap = drawableToBitmap(drawable)
        invalidate()
    }
}
