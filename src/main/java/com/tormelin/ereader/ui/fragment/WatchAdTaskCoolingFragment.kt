/*
 * Shows a progress bar for the watch-ad task cooldown, fed by WatchAdTaskCoolingManager.
 * doOnViewCreated styles the bar, registers one listener on the read-page or bookshelf list chosen
 * by place, and schedules a close after five seconds. Every manager event goes through
 * updateCoolingProgress, which closes the dialog at full progress. dismiss unregisters from the
 * same list before closing.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.ereader.Global
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader.widget.JProgressView

class WatchAdTaskCoolingFragment : BaseNoTitleDialogFragment() {
    companion object {
        /**
         * place is kept in a field rather than in arguments. A recreated instance therefore falls
         * back to the default of 1 and uses the bookshelf list.
         */
        fun newInstance(place: Int): WatchAdTaskCoolingFragment {
            val fragment = WatchAdTaskCoolingFragment()
            fragment.place = place
            return fragment
        }
    }

    private lateinit var coolingView: JProgressView
    /**
     * place 2 binds to the manager's read-page listeners; any other value to the bookshelf ones.
     */
    private var place: Int = 1

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_watch_ad_task_cooling
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        coolingView = view.findViewById(R.id.coolingView)
        coolingView.apply {
            setProgressBackgroundColor(Color.parseColor("#ebefff"))
            setProgressStyle(1)
            setProgressColor(Color.parseColor("#f450a1"))
            setBorderColor(Color.parseColor("#bac6ea"))
            setProgressTextColor(Color.parseColor("#99a3cf"))
            setProgressTextSize(
                DisplayUtil.spToPxFloat(
                    context,
                    12f
                )
            )

            setTextBold(true)
            setCornerRadius(DisplayUtil.dpToPxFloat(context, 4f))

            setBorderWidth(DisplayUtil.dpToPxFloat(context, 4f))
            setReverse(false)
            setProgress(0f)
            setTextPlace(
                1
            )
            setTextVisible(true)
            refresh()
        }

        // The list chosen here must match the one in dismiss, which branches on place the same
        // way; otherwise the listener stays registered.
        if (place == 2) {
            WatchAdTaskCoolingManager.addReadPageListener(mWatchAdTaskCoolingProgressListener)
        } else {
            WatchAdTaskCoolingManager.addBookshelfListener(mWatchAdTaskCoolingProgressListener)
        }

        // Close automatically after five seconds
        Global.mainHandler.postDelayed({
            dismissIfAttached()
        }, 5000)
    }

    private fun dismissIfAttached() {
        try {
            // Skips dismissing when the fragment is detached or being removed, and swallows any
            // exception thrown by dismissing it.
            if (!isDetached && !isRemoving) {
                dismiss()
            }
        } catch (ignore: Exception) {
        }
    }

    private fun updateCoolingProgress(progress: Float, progressText: String) {
        coolingView.updateProgress(progress, progressText)
        // The comparison is exact, so only 1f closes the dialog. A value such as 0.999f leaves it
        // open until the five-second timer fires.
        if (progress == 1f) {
            dismiss()
        }
    }

    /**
     * All three callbacks are handled the same way, so the bar and the close check update
     * identically whichever event the manager sends.
     */
    private val mWatchAdTaskCoolingProgressListener: WatchAdTaskCoolingManager.OnCoolingProgressListener =
        object : WatchAdTaskCoolingManager.OnCoolingProgressListener {
            override fun onCurrentProgress(progress: Float, progressText: String) {
                updateCoolingProgress(progress, progressText)
            }

            override fun onCoolingProgress(progress: Float, progressText: String) {
                updateCoolingProgress(progress, progressText)
            }

            override fun onCoolingFinished(progress: Float, progressText: String) {
                updateCoolingProgress(progress, progressText)
            }
        }

    override fun dismiss() {
        // Removing the listener first stops further progress updates from reaching a view that is
        // being torn down.
        if (place == 2) {
            WatchAdTaskCoolingManager.removeReadPageListener(mWatchAdTaskCoolingProgressListener)
        } else {
            WatchAdTaskCoolingManager.removeBookshelfListener(mWatchAdTaskCoolingProgressListener)
        }
        super.dismiss()
    }
}
