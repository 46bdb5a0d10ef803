package com.tormelin.ereader.readerengine.page.additionalpage

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import androidx.lifecycle.lifecycleScope
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalReadPagePayHintNdAction
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import kotlinx.coroutines.launch
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.ui.dialog.BuyFullBookDialog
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
 * and the fixed price, switch auto bulk buy, pay for a recharge item and open the hint's links. Each purchase's outcome reloads the chapters, so an unlocked one shows its
 * text and a locked one a fresh pay hint.
 */
fun ReadBookActivity.observePayEvents(viewModel: ReadBookViewModel) {
    // Auto-buy goes along only when the current page's pay hint reports it enabled. There is no
    // loader, page or hint here: false.
    fun unlock(coupon: Boolean) = Observer<ReadPageChapterInfo> { info ->
        val autoBuy = loader?.currentPage?.payHintLine?.payHintView?.isPayEnabled() ?: false
        viewModel.buyOneChapter(info.bookId, autoBuy, info.chapter.id, coupon)
    }
    LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapter").observe(this, unlock(false))
    // A newbie unlock takes the same path as a coin unlock, without a coupon.
    LiveEventBus.get<ReadPageChapterInfo>("readPageNewbieUnlockCurrentChapter").observe(this, unlock(false))
    LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapterByCoupon").observe(this, unlock(true))
    val recharge = Observer<Any> {
        // With no current chapter, the dialog gets an empty chapter id.
        val chapterId = currentChapterId() ?: ""
        // This assumes book is set; a null book throws here.
        ReadPageRechargeDialogFragment.newInstance(book!!.id, chapterId, "", 101, HashMap(), "readPage",
            ReadBookControl.getInstance().isNightMode, true).show(supportFragmentManager, "readPageRecharge")
    }
    LiveEventBus.get<Any>("readPagePayHintOpenRechargeCenter").observe(this, recharge)
    // The coin-shop request posts an Int source, but it is observed as Any and the value is
    // dropped. Both keys open the same recharge dialog.
    LiveEventBus.get<Any>("readPagePayHintShowCoinShopView").observe(this, recharge)
    val bulkBuy = Observer<Any> {
        BulkBuyDialogFragment.newInstance(book!!.id, currentChapterId() ?: "", ReadBookControl.getInstance().isNightMode, "readPage")
            .show(supportFragmentManager, "bulkBuy")
    }
    LiveEventBus.get<Any>("readPagePayViewBulkBuy").observe(this, bulkBuy)
    // Bulk buy and bulk buy all open the same dialog.
    LiveEventBus.get<Any>("readPagePayViewBulkBuyAll").observe(this, bulkBuy)
    // The hint posts the current status: 0 asks to switch auto-buy on, 1 to switch it off.
    LiveEventBus.get<Int>("readPageUpdateAutoBulkBuyStatus").observe(this) { status ->
        val bookId = book?.id ?: return@observe
        // Any other status is ignored. The chapters reload only when the switch succeeds; a
        // failure shows nothing.
        if (status == 0 || status == 1) lifecycleScope.launch {
            if (BookRepository().updateAutoBulkBuyStatus(bookId, status == 0) is RequestResult.Success) reloadChapters()
        }
    }
    val pay = Observer<ReadPagePayRequestItem> {
        PayBizManager.pay(this, 0, it.payCodeServer, it.payRequestItem, it.paymentTypeInfo, it.rechargeTarget,
            it.rechargeExtParam, "readPage", book?.id.orEmpty(), it.sensorsDataReportParam)
    }
    LiveEventBus.get<ReadPagePayRequestItem>("readPagePayHintDoPayItem").observe(this, pay)
    LiveEventBus.get<ReadPagePayRequestItem>("readPageChapterEndRechargeDoPay").observe(this, pay)
    LiveEventBus.get<LocalReadPagePayHintNdAction>("readPagePayHintHandleNdAction").observe(this) {
        NdActionUtil.openAction(this, it.ndAction, LocalNdActionExtraParams(bookId = book?.id.orEmpty(),
            pageSource = it.pageSource, rechargeTarget = it.rechargeTarget))
    }
    LiveEventBus.get<Any>("readPagePayHintFixedPriceBuy").observe(this) {
        FixedPriceDialogFragment.newInstance(book!!.id).show(supportFragmentManager, "fixedPrice")
    }
    LiveEventBus.get<Any>("readPageRefreshPreviewChapter").observe(this) { reloadChapters() }
    // Every purchase result reloads the chapters, whether it succeeded or not.
    viewModel.resultLiveData().observe(this) { reloadChapters() }
    viewModel.refreshChapterLiveData.observe(this) { reloadChapters() }
}

/** A locked chapter of a book sold whole (the current or the next one): the full-book dialog; the purchase unlocks the book and lays the chapter out again. */
fun ReadBookActivity.showBuyFullBook(chapterIndex: Int, chapter: Chapter) {
    // With no book, no dialog is shown.
    val info = book ?: return
    BuyFullBookDialog(this, true).run {
        show()
        bindBook(FullBook(info.id, info.name, needCoin = info.fullPrice, chapter = chapter, chapterIndex = chapterIndex))
        setListener(object : BuyFullBookDialog.OnBuyFullBookListener {
            override fun onBuyClick() {
                lifecycleScope.launch {
                    when (val result = BookRepository().buyFullBook(info.id)) {
                        is RequestResult.Success -> {
                            dismiss()
                            info.isFull = "2"
                            BookRepository().fetchPurchasedChapterInfoFromNetwork(info.id)
                            reloadChapters()
                        }
                        is RequestResult.Error -> ToastUtil.show(this@showBuyFullBook, result.exception?.message)
                    }
                }
            }

            override fun onRechargeClick() = PayBizManager.startRecharge(this@showBuyFullBook)
        })
    }
}

/**
 * Null when there is no book or the current chapter index has no chapter.
 */
private fun ReadBookActivity.currentChapterId() = book?.let { it.getChapterByChapterIndex(it.currentChapterIndex)?.chapter?.id }

/** Drops the previews of the book's chapters and lays the current one out again (bought chapters download on the way). */
fun ReadBookActivity.reloadChapters() {
    val info = book ?: return
    BookChapterManager.clearChapterPreviewCache(info.id)
    // Every chapter loses its preview, not just the current one, so each asks for a new one when
    // laid out.
    for (i in 0 until info.chapterCount) info.getChapterByChapterIndex(i)?.previewPage = null
    // The current chapter is laid out again from position 0.
    loader?.setPagePosition(info.currentChapterIndex, 0)
}
