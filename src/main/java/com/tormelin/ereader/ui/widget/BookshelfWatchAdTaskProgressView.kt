/*
 * Draws a foreground drawable over a background and clips it to a band at the bottom whose height
 * comes from setPercent. initDrawables runs in init, which is required because setPercent and
 * onDraw both use the drawable with !!. The freezing flag is set by setPercent and read through
 * getIsFreezing.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import com.tormelin.app.ereader.R

class BookshelfWatchAdTaskProgressView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    var foregroundDrawable: Drawable? = null
    var clipHeight = 0
    var freezing = false

    init {
        initDrawables()
    }

    fun setPercent(@FloatRange(from = 0.0, to = 1.0) percent: Float) {
        // Freezing is true for any percent other than exactly 1, including 0.
        freezing = percent != 1f
        // Example: an intrinsic height of 90 and percent 0.25 give 22.5, which toInt truncates to
        // 22.
        clipHeight = (foregroundDrawable!!.intrinsicHeight * percent).toInt()
        invalidate()
    }

    fun initDrawables() {
        // Setting a background also lets a FrameLayout run onDraw.
        setBackgroundResource(R.drawable.bookshelf_watch_ad_task_progress_bg)
        foregroundDrawable = resources.getDrawable(R.drawable.bookshelf_watch_ad_task_progress_fg)
        foregroundDrawable!!.setBounds(0, 0, foregroundDrawable!!.intrinsicWidth, foregroundDrawable!!.intrinsicHeight)
        // The foreground starts fully uncovered until setPercent is called.
        clipHeight = foregroundDrawable!!.intrinsicHeight
    }

    fun getIsFreezing(): Boolean {
        return freezing
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        if (isEnabled) {
            // Keeps only the bottom clipHeight pixels of the view.
            canvas.clipRect(
                0, measuredHeight - clipHeight, measuredWidth, measuredHeight
            )
        } else {
            // The zero-height clip means nothing of the foreground is drawn while disabled.
            canvas.clipRect(
                0, measuredHeight, measuredWidth, measuredHeight
            )
        }
        foregroundDrawable!!.draw(canvas)
        canvas.restore()
        // Runs after restore, so the superclass draws without the clip.
        super.onDraw(canvas)
    }
}
