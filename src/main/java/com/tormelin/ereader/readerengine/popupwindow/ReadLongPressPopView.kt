/*
 * Inflates the long-press popup layout into this FrameLayout and forwards taps on its copy button
 * to one registered listener. It also clips all child drawing to a rounded rectangle the size of
 * the measured bounds.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.util.DisplayUtil

class ReadLongPressPopView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private var listener: OnBtnClickListener? = null
    private lateinit var copyButton: View

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        View.inflate(context, R.layout.pop_read_long_press, this)
        copyButton = findViewById(R.id.copyBtn)

        // The listener is read when the click happens, so setListener may be called after
        // inflation; until then, taps do nothing.
        copyButton.setOnClickListener { listener?.onBtnClick() }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // 仅圆角，四个角弧度为 4dip
        val localPath = Path().apply {
            // The path is rebuilt on every draw from the current measured size, so the clip
            // follows any resize.
            addRoundRect(
                RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat()),
                DisplayUtil.dpToPxFloat(context, 4f),
                DisplayUtil.dpToPxFloat(context, 4f),
                Path.Direction.CW
            )
        }
        // From API 28, clip operations other than intersect and difference are not accepted, so
        // the single-argument form, which intersects with the current clip, is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(localPath)
        } else {
            @Suppress("DEPRECATION")
            canvas.clipPath(localPath, Region.Op.REPLACE)
        }
        // The clip is applied before the children are drawn, so they stay inside the corners; the
        // view's own background is drawn before dispatchDraw and is not clipped.
        super.dispatchDraw(canvas)
    }

    fun setListener(clickListener: OnBtnClickListener) {
        this.listener = clickListener
    }

    interface OnBtnClickListener {
        fun onBtnClick()
    }
}
