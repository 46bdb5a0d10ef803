package com.tormelin.ereader.readerengine.page.additionalpage

import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalReadPageChapterEndRechargeExposure
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.LocalReportReadPageH5AdBrowseCompleteResult
import com.tormelin.ereader.model.ReceiveTaskPointRewardExtraAd
import com.tormelin.ereader.model.ReportReadingTimeResult
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.ReadBizReportManager
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.fragment.AppRatingDialogFragment
import com.tormelin.ereader.ui.fragment.DailyCoinsBundleGiftDialogFragment
import com.tormelin.ereader.ui.fragment.ReadPageCoolingFinishedFragment
import com.tormelin.ereader.ui.fragment.ReadPageWatchH5AdDialogFragment
import com.tormelin.ereader.ui.fragment.ReceiveReadTaskRewardToastFragment
import com.tormelin.ereader.ui.fragment.ReceiveReadTaskRewardWatchAdFragment
import com.tormelin.ereader.ui.fragment.ReportReadingTimeGetPointFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.ReadBookViewModel
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import kotlinx.coroutines.launch

/**
 * The reader's rewards and what follows a pay: the H5 ad's unlock, the reading-time reward, the reading push and
 * app rating, the recharge views' exposures, and the chapter laid out again after a recharge or a pay.
 */
fun ReadBookActivity.observeRewardEvents(viewModel: ReadBookViewModel) {
    // The H5 ad page was browsed: the server counts the watch; the chapters it rewards unlock, or the dialog asks for another watch.
    viewModel.fireflyStatus.observe(this) { status ->
        val ad = status.localReadPageWatchH5AdData
        // Only a successful browse is reported. A failed request, or an answer that is not a
        // Success, ends here with no unlock and no dialog change.
        if (status.success) lifecycleScope.launch {
            val page = viewModel.bookRepository.reportReadPageH5AdBrowseComplete(ad.bookId, ad.chapterId, ad.extraParam)
            if (page is RequestResult.Success) afterH5AdBrowseComplete(viewModel, LocalReportReadPageH5AdBrowseCompleteResult(ad, page.value))
        }
    }
    // Any refresh result lays the chapters out again. Its content is not read.
    viewModel.refreshResult.observe(this) { reloadChapters() }

    // Reading time is reported when the reader is left; a reading-time task earned offers its points.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        // This is reset on every resume, so each pause reports only the time since the last
        // resume.
        var since = 0L
        // True only until the first report this activity actually sends. A pause with no book or
        // chapter leaves it true.
        var first = true

        override fun onResume(owner: LifecycleOwner) {
            since = SystemClock.elapsedRealtime()
        }

        override fun onPause(owner: LifecycleOwner) {
            val info = book ?: return
            // With no current chapter nothing is reported, and the time since the last resume is
            // lost.
            val chapterId = info.getChapterByChapterIndex(info.currentChapterIndex)?.chapter?.id ?: return
            // elapsedRealtime is not moved by wall-clock changes. Resumed at 100000 and paused at
            // 160000, this reports 60000 ms, under the key "bookId-chapterId".
            val time = SystemClock.elapsedRealtime() - since
            ReadBizReportManager.reportBookReadingTime(info.id, time, mapOf("${info.id}-$chapterId" to time), "", first)
            first = false
        }
    })
    // The answer comes from the report sent on pause. A readGetPointTask whose taskId is 0 shows
    // nothing.
    LiveEventBus.get<ReportReadingTimeResult>("readPageReportReadingTimeResult").observe(this) { result ->
        result.readGetPointTask?.takeIf { it.taskId != 0 }?.let {
            ReportReadingTimeGetPointFragment.newInstance(it).show(supportFragmentManager, "reportReadingTimeGetPoint")
        }
    }
    // One observer serves both the view model and the bus event, and anything that is not a
    // ReceiveTaskPointRewardExtraAd is ignored. With an extra ad the watch-ad dialog shows,
    // otherwise a toast.
    val extraAd = Observer<Any> { ad ->
        if (ad !is ReceiveTaskPointRewardExtraAd) return@Observer
        if (ad.hasExtraAd) ReceiveReadTaskRewardWatchAdFragment.newInstance(ad).show(supportFragmentManager, "receiveReadTaskRewardWatchAd")
        else ReceiveReadTaskRewardToastFragment.newInstance(ad).show(supportFragmentManager, "receiveReadTaskRewardToast")
    }
    viewModel.extraAdLiveData.observe(this, extraAd)
    LiveEventBus.get<Any>("watchRewardAdReportSuccessHasExtraAd").observe(this, extraAd)

    // The reading push: the app rating when it carries one, else its task.
    val userCenter = getViewModel(UserCenterViewModel::class.java)
    viewModel.readingPushLiveData.observe(this) { task ->
        when {
            // The app rating wins. A push that carries a rating page never opens its task, even
            // when isShow is true.
            task?.appRatingPage != null -> userCenter.getAppRatingPage()
            task?.isShow == true -> NdActionUtil.openAction(this, task.ndAction, LocalNdActionExtraParams(from = "readPage", bookId = book?.id.orEmpty()))
        }
    }
    userCenter.appRatingPageResult.observe(this) { result ->
        val page = (result as? ViewResult.Success)?.data ?: return@observe
        AppRatingDialogFragment.newInstance(page, true).show(supportFragmentManager, "appRating")
    }

    // After a recharge or a pay: the ad-unlocked chapter that expired shows its pay hint again, a paid order unlocks the chapter.
    LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(this) { result ->
        val info = book ?: return@observe
        // With no current chapter, nothing is refreshed and no order is queried.
        val chapterId = info.getChapterByChapterIndex(info.currentChapterIndex)?.chapter?.id ?: return@observe
        viewModel.refreshAfterRecharge(info.id, info.currentChapterIndex, chapterId)
        // The buy-now hint queries its result by cdOrderId. Every other recharge queries the order
        // status, with the failed flag false.
        if (loader?.currentPage?.payHintLine?.payHintView is ReadPagePayHintRechargeBuyNowView) viewModel.queryRechargeBuyNowResult(result.cdOrderId, info.id)
        else viewModel.queryRechargeOrderStatus(result.customData, result.rechargeTarget, result.rechargeExtParam, false)
    }
    LiveEventBus.get<LocalRechargeResult>("rechargeFailed").observe(this) {
        // A failed recharge still queries its order, with the flag true.
        viewModel.queryRechargeOrderStatus(it.customData, it.rechargeTarget, it.rechargeExtParam, true)
    }
    viewModel.expiredChapterLiveData().observe(this) { reloadChapters() }
    viewModel.rechargeBuyNowResultLiveData.observe(this) { if (it is ViewResult.Success) reloadChapters() }
    viewModel.rechargeOrderStatusLiveData.observe(this) { status ->
        val info = book ?: return@observe
        val chapterId = info.getChapterByChapterIndex(info.currentChapterIndex)?.chapter?.id ?: return@observe
        // The hint is read when the answer arrives, so it is the view on the page shown then,
        // which may differ from the one at recharge time.
        val hint = loader?.currentPage?.payHintLine?.payHintView
        // With no pay hint on the page, autoBuy is false.
        val autoBuy = hint?.isPayEnabled() ?: false
        when {
            // An order that did not succeed changes nothing.
            !status.isSuccess -> {}
            // The VIP recharge follows its own path even without a pay hint. Any other recharge
            // continues only when the current page has one.
            status.rechargeExtParam == "rechargeExtParamReadPageVip" -> viewModel.startReadAfterRechargeVips(false, status.customData,
                hint != null, info.id, autoBuy, chapterId, info.currentChapterIndex)
            hint != null -> viewModel.checkRechargeAndAutoBuy(info.id, autoBuy, chapterId)
        }
    }
    // A recharge paid on its web page: its order is asked after once the reader shows again.
    var h5Recharge: LocalH5RechargeRequestItem? = null
    // Only the latest saved request is kept. A newer one replaces the older before it is queried.
    LiveEventBus.get<LocalH5RechargeRequestItem>("readPageSaveLocalH5RechargeRequestItem").observe(this) { h5Recharge = it }
    LiveEventBus.get<Unit>("removeLocalH5RechargeRequestItem").observe(this) { h5Recharge = null }
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            val item = h5Recharge ?: return
            // This is cleared before the query, so a later resume does not ask about the same
            // order again.
            h5Recharge = null
            viewModel.queryRechargeOrderStatus(item.payCustomData, item.rechargeTarget, item.rechargeExtParam, true)
        }
    })

    // Exposures of the recharge items: reported, then marked so they count once.
    LiveEventBus.get<Any>("readPageChapterEndRechargeExpose").observe(this) {
        // Anything else posted on this event, or an exposure that is not valid, sends nothing.
        if (it is LocalReadPageChapterEndRechargeExposure && it.isValid()) viewModel.exposeChapterEndRecharge(it)
    }
    viewModel.rechargeLiveData().observe(this) {
        // The cost key is marked on that chapter's end page, so the exposure is not reported
        // again. The page is then redrawn to show it.
        book?.getChapterByChapterIndex(it.chapterIndex)?.chapterEndPushPage?.chapterEndTagChargeInfo?.updateRechargeExposure(it.costKey)
        requestRefresh()
    }
    LiveEventBus.get<Any>("readPagePayHintRechargeCoinItemExpose").observe(this) { keys ->
        val costKeys = ArrayList((keys as? List<*>)?.filterIsInstance<String>().orEmpty())
        if (costKeys.isNotEmpty()) viewModel.exposeRechargeCoinItems(costKeys, book?.id ?: return@observe)
    }
    // The keys the server counted go to the pay hint on the page shown now, if it has one.
    viewModel.exposedCostKeysLiveData().observe(this) { loader?.currentPage?.payHintLine?.payHintView?.setCostKeys(it) }

    // An offer's countdown ended: the pay hint is fetched again, the chapter end laid out again.
    LiveEventBus.get<Any>("readPageRechargeItemCountdownFinished").observe(this) { reloadChapters() }
    // The chapter is laid out again at the same chapter and page, so the reader does not move.
    LiveEventBus.get<Any>("readPageChapterEndRechargeCountdownFinished").observe(this) { book?.let { loader?.setPagePosition(it.currentChapterIndex, it.currentChapterPageIndex) } }
    LiveEventBus.get<Unit>("readPageRefreshPreviewChapterKeepCurrent").observe(this) {
        val info = book ?: return@observe
        // Both the cached preview and each chapter's preview page are dropped, so the next layout
        // fetches them again. The position is kept.
        BookChapterManager.clearChapterPreviewCache(info.id)
        for (i in 0 until info.chapterCount) info.getChapterByChapterIndex(i)?.previewPage = null
        loader?.setPagePosition(info.currentChapterIndex, info.currentChapterPageIndex)
    }
    LiveEventBus.get<DailyCoinsBundleBCardInfo>("readPageShowDailyCoinsBundleGiftView").observe(this) {
        DailyCoinsBundleGiftDialogFragment.newInstance(ReadBookControl.getInstance().isNightMode, it).show(supportFragmentManager, "dailyCoinsBundleGift")
    }
    LiveEventBus.get<Any>("showReadPageCoolingFinishedDialog").observe(this) {
        ReadPageCoolingFinishedFragment.newInstance(book?.popupTaskEntryInfo?.info.orEmpty()).show(supportFragmentManager, "readPageCoolingFinished")
    }
}

/**
 * The server counted a browsed H5 ad: its reward chapters are kept as unlocked and the chapters laid out again; with
 * an unlock pop the dialog shows the new count and the next link, and closing it lays the pay hint out again.
 */
private fun ReadBookActivity.afterH5AdBrowseComplete(viewModel: ReadBookViewModel, result: LocalReportReadPageH5AdBrowseCompleteResult) {
    val ad = result.localReadPageWatchH5AdData
    val page = result.readPageH5AdBrowseCompletePage
    viewModel.afterWatchH5AdComplete(ad.bookId, page?.rewardChapterIds)
    // Null when the dialog is not open. Then the no-pop path closes nothing, and the pop path
    // shows a new one.
    val dialog = supportFragmentManager.findFragmentByTag("readPageWatchH5Ad") as? ReadPageWatchH5AdDialogFragment
    val pop = page?.unlockPop
    if (pop == null) {
        // The chapter is laid out again on the refresh result: closing the dialog adds no second layout.
        dialog?.setOnDismissListener(null)
        dialog?.dismissSafely()
        return
    }
    // The ad data takes the pop's count and link before any dialog is shown or updated with it.
    ad.updateFromReadPageH5AdBrowseCompleteUnlockPop(pop)
    // A dialog that is still attached and has its view is updated in place. Otherwise a new one is
    // shown under the same tag.
    val shown = dialog?.takeIf { it.isAdded && it.view != null }?.apply { updateAd(ad) }
        ?: ReadPageWatchH5AdDialogFragment.newInstance(ad).also { it.show(supportFragmentManager, "readPageWatchH5Ad") }
    // This is set on either dialog and replaces whatever listener it had.
    shown.setOnDismissListener { reloadChapters() }
}
