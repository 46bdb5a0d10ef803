package com.tormelin.ereader.ui.widget

import com.tormelin.ereader.util.WatchAdTaskCoolingManager

/**
 * All three cooling events pass the same values to updateCoolingProgress, so start, tick and
 * end are rendered the same way.
 */
class BookshelfCoolingTaskListener(@JvmField val view: BookshelfWatchAdTaskView?) :
    WatchAdTaskCoolingManager.OnCoolingProgressListener {
    override fun onCurrentProgress(currentSecond: Float, currentTime: String) {
        view?.updateCoolingProgress(currentSecond, currentTime)
    }

    override fun onCoolingProgress(currentSecond: Float, currentTime: String) {
        view?.updateCoolingProgress(currentSecond, currentTime)
    }

    override fun onCoolingFinished(currentSecond: Float, currentTime: String) {
        view?.updateCoolingProgress(currentSecond, currentTime)
    }
}
