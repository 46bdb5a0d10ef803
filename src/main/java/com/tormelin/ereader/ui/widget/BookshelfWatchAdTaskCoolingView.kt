/*
 * Centers a 52dp square JProgressView in a FrameLayout, configures it once in init and forwards
 * later updates through setProgress.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.widget.JProgressView

class BookshelfWatchAdTaskCoolingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val progressView: JProgressView

    init {
        progressView = JProgressView(context)
        progressView.apply {
            setTrackColor(Color.parseColor("#ebefff"))
            setMode(1)
            setProgressColor(Color.parseColor("#f450a1"))
            setBorderColor(Color.parseColor("#bac6ea"))
            setTextColor(Color.parseColor("#99a3cf"))
            setTextSize(DisplayUtil.spToPxFloat(context, 12f))
            setTextBold(true)
            setPaddingSize(DisplayUtil.dpToPxFloat(context, 3.5f))
            setInnerPadding(DisplayUtil.dpToPxFloat(context, 3.5f))
            setAnimated(false)
            // Starts at zero percent with animation off, and refresh is called only after all
            // setters.
            setPercent(0f)
            setGravityMode(1)
            setRoundCap(true)
            refresh()
        }
        addView(progressView, LayoutParams(52.dp, 52.dp).apply {
            gravity = Gravity.CENTER
        })
        // A FrameLayout skips its own drawing by default, and this call turns that off.
        setWillNotDraw(false)
    }

    /**
     * Passes progress and label through unchanged, with no range check here.
     */
    fun setProgress(progress: Float, text: String) {
        progressView.updateProgress(progress, text)
    }
}
