/*
 * Forwards animation callbacks to an optional bookshelf task view as progress updates, and a null
 * view makes every callback do nothing.
 */
package com.tormelin.ereader.ui.widget

import com.tormelin.ereader.util.AnimationCallbacks

/**
 * 动画执行过程回调
 */
class BookshelfTaskAnimListener(@JvmField val view: BookshelfWatchAdTaskView?) :
    AnimationCallbacks.AnimationListener {
    override fun onUpdate(rate: Float) {
        view?.updateProgress(rate)
    }

    override fun onProgress(progress: Float) {
        view?.updateProgress(progress)
    }

    /**
     * The reported rate is ignored here and progress is forced to 1f.
     */
    override fun onFinish(rate: Float) {
        view?.updateProgress(1f)
    }
}
