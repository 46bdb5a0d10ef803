/*
 * A Lottie animation view that cancels its animation when it is detached from the window, so the
 * detached view leaves no animation running.
 */
package com.tormelin.component.widgets.lottie

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

class AutoLottieAnimationView : LottieAnimationView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    public override fun onDetachedFromWindow() {
        try {
            // Any exception from cancelAnimation is swallowed, so super.onDetachedFromWindow
            // always runs.
            cancelAnimation()
        } catch (e: Exception) {

        }
        super.onDetachedFromWindow()
    }
}
