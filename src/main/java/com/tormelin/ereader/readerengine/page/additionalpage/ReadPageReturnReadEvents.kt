package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReportReadingTimeResult
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.fragment.ReturnReadRecommendFragment
import com.tormelin.ereader.ui.widget.ReadPageTargetedCountDownView
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction

/**
 * The rest of the reading-time answer (reported when the reader is left, see ReadPageRewardEvents): its return-read
 * recommendation opens ReturnReadRecommendFragment; its targeted reading task shows the countdown at the page's top,
 * in place of the header's task entry.
 */
fun ReadBookActivity.observeReturnReadEvents() {
    // This is looked up once and captured by the observer below and by the onDestroy callback.
    val countDown = findViewById<ReadPageTargetedCountDownView>(R.id.readTargetedCountDownView)
    // observeRewardEvents also observes this event, for the reading-time points task. Each
    // observer acts only on its own part of the answer.
    LiveEventBus.get<ReportReadingTimeResult>("readPageReportReadingTimeResult").observe(this) { result ->
        val info = book ?: return@observe
        result.returnReadRecommend?.takeIf { it.isShow }?.let { push ->
            val chapterId = info.getChapterByChapterIndex(info.currentChapterIndex)?.chapter?.id.orEmpty()
            ReturnReadRecommendFragment.newInstance(info.id, chapterId, push).show(supportFragmentManager, "returnReadRecommend")
        }
        // With no targeted task, the countdown and the header's task entry are left as they were,
        // and the countdown keeps its last click target.
        val task = result.specialTask ?: return@observe
        val shown = task.specialTaskStatus != 0
        countDown.visibility = if (shown) View.VISIBLE else View.GONE
        if (shown) countDown.setupData(task)
        // The click listener is replaced on every answer that has a task, so it always opens the
        // latest task's link.
        countDown.setOnClickListener { NdActionUtil.openAction(this, task.link, LocalNdActionExtraParams(from = "readPage", bookId = info.id)) }
        // The page is laid out again only when the shown state flips. The header's task entry then
        // moves out of the countdown's way, or back.
        if (info.isCurrentTargetedCountDown != shown) {
            info.isCurrentTargetedCountDown = shown
            loader?.layoutPopupTaskEntry()
            loader?.redrawCurrentPage()
        }
    }
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        // The countdown's animator is stopped with the activity, so it does not run on after the
        // reader is gone.
        override fun onDestroy(owner: LifecycleOwner) = countDown.cancelAnimator()
    })
}

/** The countdown follows the reader's day and night. */
fun ReadBookActivity.updateTargetedCountDownTheme() = findViewById<ReadPageTargetedCountDownView>(R.id.readTargetedCountDownView).updateTheme()
