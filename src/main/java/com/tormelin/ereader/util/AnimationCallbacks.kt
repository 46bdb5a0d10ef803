package com.tormelin.ereader.util

/**
 * Only a namespace for AnimationListener; it holds no state.
 */
object AnimationCallbacks {
    /** Steps of an animation: each frame's [onUpdate] and [onProgress], then [onFinish]. */
    interface AnimationListener {
        fun onUpdate(rate: Float)

        fun onProgress(progress: Float)

        fun onFinish(rate: Float)
    }
}
