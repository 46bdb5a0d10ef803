package com.tormelin.ereader.readerengine.page.additionalpage

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.ui.fragment.FixedPriceDialogFragment
import com.tormelin.ereader.ui.fragment.ReadPageRechargeDialogFragment
import com.tormelin.ereader.viewmodel.ReadBookViewModel

/**
 * The reader's answers to what the pay-hint views post: unlock the chapter (with coins, as a
 * newbie or by coupon; the hint's auto-buy toggle goes along), open the recharge dialog, bulk buy
 * and the fixed price. Each purchase's outcome reloads the chapters, so an unlocked one shows its
 * text and a locked one a fresh pay hint.
 */
fun ReadBookActivity.observePayEvents(viewModel: ReadBookViewModel) {
    fun unlock(coupon: Boolean) = Observer<ReadPageChapterInfo> { info ->
        val autoBuy = loader?.currentPage?.payHintLine?.payHintView?.isPayEnabled() ?: false
        viewModel.buyOneChapter(info.bookId, autoBuy, info.chapter.id, coupon)
    }
    LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapter").observe(this, unlock(false))
    LiveEventBus.get<ReadPageChapterInfo>("readPageNewbieUnlockCurrentChapter").observe(this, unlock(false))
    LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapterByCoupon").observe(this, unlock(true))
    val recharge = Observer<Any> {
        val chapterId = currentChapterId() ?: ""
        ReadPageRechargeDialogFragment.newInstance(book!!.id, chapterId, "", 101, HashMap(), "readPage",
            ReadBookControl.getInstance().isNightMode, true).show(supportFragmentManager, "readPageRecharge")
    }
    LiveEventBus.get<Any>("readPagePayHintOpenRechargeCenter").observe(this, recharge)
    LiveEventBus.get<Any>("readPagePayHintShowCoinShopView").observe(this, recharge)
    LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy").observe(this) {
        BulkBuyDialogFragment.newInstance(book!!.id, currentChapterId() ?: "", ReadBookControl.getInstance().isNightMode, "readPage")
            .show(supportFragmentManager, "bulkBuy")
    }
    LiveEventBus.get<Any>("readPagePayHintFixedPriceBuy").observe(this) {
        FixedPriceDialogFragment.newInstance(book!!.id).show(supportFragmentManager, "fixedPrice")
    }
    LiveEventBus.get<Any>("readPageRefreshPreviewChapter").observe(this) { reloadChapters() }
    viewModel.resultLiveData().observe(this) { reloadChapters() }
    viewModel.refreshChapterLiveData.observe(this) { reloadChapters() }
}

private fun ReadBookActivity.currentChapterId() = book?.let { it.getChapterByChapterIndex(it.currentChapterIndex)?.chapter?.id }

/** Drops the previews of the book's chapters and lays the current one out again (bought chapters download on the way). */
fun ReadBookActivity.reloadChapters() {
    val info = book ?: return
    BookChapterManager.clearChapterPreviewCache(info.id)
    for (i in 0 until info.chapterCount) info.getChapterByChapterIndex(i)?.previewPage = null
    loader?.setPagePosition(info.currentChapterIndex, 0)
}
