package com.tormelin.ereader.util

import android.widget.TextView

/** A countdown shown in a text view; it stops by itself once the view is gone. */
abstract class TextViewCountDownTimer<T : TextView>(view: T, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimerGTX<T>(view, millisInFuture, countDownInterval) {

    abstract fun onTick(view: T, millisUntilFinished: Long)

    abstract fun onFinish(view: T)

    /**
     * The base's callbacks are handed on with their view typed as T; time arrives as
     * millisUntilFinished.
     */
    override fun onTickFor(callBack: T, time: Long) = onTick(callBack, time)

    override fun onFinishFor(callBack: T) = onFinish(callBack)
}
