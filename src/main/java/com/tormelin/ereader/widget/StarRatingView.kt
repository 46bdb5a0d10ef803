/*
 * Draws a row of star drawables for a rating, with full stars below the rating, one half star for
 * a fractional part and empty stars after it. The init block reads size, spacing, count, rating
 * and drawables from XML attributes. onMeasure sizes the view from those values, and onDraw lays
 * the stars out left to right.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.getDp

/**
 * 星星评级控件
 */
class StarRatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 星星的大小
    private var starSize = 24.getDp()

    // 星星之间的间距
    private var starSpacing = 8.getDp()

    // 星星总数
    private var starCount = 0

    // 当前的评分
    private var rating = 0f

    fun setRating(rating: Float) {
        // Only the upper end is clamped; with five stars, 7.5 becomes 5.
        this.rating = Math.min(starCount.toFloat(), rating)
        invalidate() // 触发重绘
    }

    // 实心、空心和半星的Drawable
    private var fullStarDrawable: Drawable? = null
    private var emptyStarDrawable: Drawable? = null
    private var halfStarDrawable: Drawable? = null

    init {
        // 读取自定义属性
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.StarRatingView, defStyleAttr, 0)
        try {
            // starCount is read before rating so that the clamp below uses the XML count rather
            // than the default zero.
            starCount = typedArray.getInt(R.styleable.StarRatingView_starCount, starCount)
            rating = Math.min(
                starCount.toFloat(), typedArray.getFloat(
                    R.styleable.StarRatingView_rating,
                    rating
                )
            )
            starSize = typedArray.getDimensionPixelSize(
                R.styleable.StarRatingView_starSize,
                starSize
            )
            starSpacing = typedArray.getDimensionPixelSize(
                R.styleable.StarRatingView_starSpacing,
                starSpacing
            )
            fullStarDrawable = typedArray.getDrawable(R.styleable.StarRatingView_fullStar)
            emptyStarDrawable = typedArray.getDrawable(R.styleable.StarRatingView_emptyStar)
            halfStarDrawable = typedArray.getDrawable(R.styleable.StarRatingView_halfStar)
        } catch (e: Exception) {

        } finally {
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The full and empty drawables are required, while the half-star drawable is optional.
        if (emptyStarDrawable == null || fullStarDrawable == null) return

        // For rating 2.5 with five stars, stars 0 and 1 are full, star 2 matches halfIndex and is
        // drawn as a half star, and stars 3 and 4 are empty. For 3.0 no half star is drawn.
        val halfIndex = rating.toInt()
        val isFullStar = rating % 1 == 0f
        for (i in 0 until starCount) {
            val drawable: Drawable? = if (i < rating) {
                fullStarDrawable!!
            } else {
                emptyStarDrawable!!
            }

            // 半星样式
            val starDrawable = if (i == halfIndex && isFullStar.not()) {
                // With no half drawable, this star falls back to the full one, because i < rating
                // here.
                halfStarDrawable ?: drawable
            } else {
                drawable
            }
            // 计算每颗星星的位置
            starDrawable?.setBounds(
                paddingLeft + i * starSize + starSpacing * i,
                0,
                paddingLeft + (i + 1) * starSize + starSpacing * i,
                starSize
            )
            // Each star's left edge is paddingLeft + i * (starSize + starSpacing), so with 48px
            // stars and 16px spacing star 1 spans 64 to 112.
            starDrawable?.draw(canvas)
        }
    }

    /**
     * The measure specs are ignored; five 48px stars with 16px spacing and no padding give 5*48 +
     * 4*16 = 304px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 计算控件的总宽度并设置控件的尺寸
        val width =
            starCount * starSize + (starCount - 1) * starSpacing + (paddingStart + paddingEnd)
        val height = starSize
        setMeasuredDimension(width, height)
    }
}
