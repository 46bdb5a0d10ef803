/*
 * Runs a freeze countdown as a ValueAnimator going from 0 to 1 and passes its progress to
 * registered listeners. Progress starts at 1, so nothing is frozen until startOrNotify starts the
 * animator. Each frame clamps the value into progress and calls onProgress, and the end of the
 * animation calls onFinished.
 */
package com.tormelin.ereader.util

import android.animation.Animator
import android.animation.ValueAnimator
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager

/**
 * 管理看广告任务的冻结时间
 */
class WatchAdTaskFreezeManager {
    //冻结时长（ms）
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                this@WatchAdTaskFreezeManager.listeners.forEach {
                    it.onFinished(progress)
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        // watchAdFreezeTime counts seconds (30 gives 30000 ms) and is read once, when the instance
        // is built.
        duration = (ServerConfigManager.serverConfig.watchAdFreezeTime * 1000).toLong()
        addUpdateListener {
            setProgress(it.animatedValue as Float)
        }
    }

    //动画进度
    private var progress = 1f
    private val listeners = arrayListOf<OnFreezeProgressListener>()

    /**
     * A call made while the countdown runs re-sends the current progress and does not restart it.
     */
    fun startOrNotify() {
        if (animator.isRunning) {
            listeners.forEach {
                it.onProgress(progress)
            }
        } else {
            animator.start()
        }
    }

    fun setProgress(value: Float) {
        progress = if (value < 0f) {
            0f
        } else if (value > 1f) {
            1f
        } else {
            value
        }
        listeners.forEach {
            it.onProgress(progress)
        }
    }


    fun removeListener(listener: OnFreezeProgressListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Update listeners go first so that cancel pushes no more progress. Cancel still fires
     * onAnimationEnd, so listeners not yet cleared get onFinished.
     */
    fun dispose() {
        animator.removeAllUpdateListeners()
        animator.cancel()
        listeners.clear()
    }

    fun isFrozen(): Boolean {
        return progress != 1f
    }


    interface OnFreezeProgressListener {
        fun onAttached(progress: Float)
        fun onProgress(progress: Float)
        fun onFinished(progress: Float) {

        }
    }

    /**
     * A duplicate is not added twice, but onAttached runs on every call, so the caller always gets
     * the current progress at once.
     */
    fun addListener(listener: OnFreezeProgressListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        listener.onAttached(progress)
    }
}
