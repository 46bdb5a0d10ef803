package com.tormelin.ereader.ads

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.model.ChapterPreviewAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalReadPageWatchH5AdData
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.additionalpage.reloadChapters
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.fragment.ReadPagePopupTaskDialogFragment
import com.tormelin.ereader.ui.fragment.ReadPageWatchH5AdDialogFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.ReadBookViewModel

/**
 * The reader's ad places: the footer banner (ChapterProvider keeps its height free on a chapter's pages),
 * the task centre that the page's task entry opens, and the paywall's "unlock by watching an ad" (the ad's
 * action reports the reward, which unlocks the chapter; the chapter is then laid out again).
 */
fun ReadBookActivity.observeAdEvents(viewModel: ReadBookViewModel) {
    // Only a successful result carries book info; loading and errors load no banner.
    viewModel.bookInfoLiveData().observe(this) { (it as? ViewResult.Success)?.data?.let { info -> loadFooterBanner(info) } }
    // The entry click and the end of a cooling period both open the same task dialog.
    val popupTask = Observer<Any> {
        ReadPagePopupTaskDialogFragment.newInstance(null).show(supportFragmentManager, "readPagePopupTask")
    }
    LiveEventBus.get<Any>("readPagePopupTaskEntryInfoClick").observe(this, popupTask)
    LiveEventBus.get<Any>("showReadPagePopupTaskDialogFromCoolingFinished").observe(this, popupTask)
    LiveEventBus.get<Any>("readPageInvalidate").observe(this) { requestRefresh() }
    val watchAd = Observer<Any?> { ad ->
        val info = book ?: return@Observer
        if (ad !is ChapterPreviewAd) return@Observer
        if (ad.isWatchAdH5AdType()) {
            // The H5 ad is tied to the current chapter; without that chapter's id no dialog opens.
            val chapterId = info.getChapterByChapterIndex(info.currentChapterIndex)?.chapter?.id ?: return@Observer
            ReadPageWatchH5AdDialogFragment.newInstance(LocalReadPageWatchH5AdData.copyFromChapterPreviewAd(info.id, chapterId, ad))
                .show(supportFragmentManager, "readPageWatchH5Ad")
        } else {
            NdActionUtil.openAction(this, ad.ndActionLink, LocalNdActionExtraParams(from = "readPage", bookId = info.id))
        }
    }
    LiveEventBus.get<Any?>("readPagePayHintNormalWatchAdClick").observe(this, watchAd)
    LiveEventBus.get<Any?>("readPagePayHintWatchAdTaskClick").observe(this, watchAd)
    // A reported reward while the paywall is shown: the chapter it unlocked shows its text.
    LiveEventBus.get<Any>("watchRewardAdReportSuccess").observe(this) {
        // A reward reported while no paywall is on the current page reloads nothing.
        if (loader?.currentPage?.payHintLine != null) reloadChapters()
    }
}

/** Loads the book's footer banner of the platform in force into the reader's footer; it shows on chapters laid out with it. */
private fun ReadBookActivity.loadFooterBanner(info: ReadPageBookInfo) {
    val container = findViewById<FrameLayout>(R.id.readFooterAdContainer)
    val platform = AdManager.getAdPlatform()
    val unit = info.footerAdList.firstOrNull { it.adPlatform == platform }?.unitID
    // The childCount check keeps a second book-info update from adding a second banner to the
    // container.
    if (!GoogleUMPManager.adsAllowed || unit.isNullOrBlank() || container.childCount > 0) return
    // Only the MaxAdView takes the unit when it is built.
    val adView = if (platform == AdPlatform.ADMOB) AdView(this) else MaxAdView(unit, this)
    container.addView(adView)
    AdManager.loadBannerAd(this, adView, resources.displayMetrics.widthPixels, ReadPageBookInfo.FOOTER_AD_HEIGHT, unit,
        object : BannerAdLoadListener {
            override fun onAdLoaded() {
                // The tag marks the banner as loaded; showFooterBanner shows the container only
                // once it is set.
                container.tag = true
                showFooterBanner()
            }

            override fun onAdLoadFailed(errorCode: Int, errorMessage: String) {
                // Removing the failed view empties the container, so a later book-info update can
                // try again.
                container.removeView(adView)
            }
        })
    // Each banner added here also adds one lifecycle observer to the activity.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> AdManager.onAdViewDisplayed(adView)
            Lifecycle.Event.ON_PAUSE -> AdManager.releaseAdView(adView)
            Lifecycle.Event.ON_DESTROY -> AdManager.onAdViewHidden(adView)
            else -> {}
        }
    })
}

/** The banner shows while a loaded banner's chapter is on the page (ChapterProvider kept its room). */
fun ReadBookActivity.showFooterBanner() {
    val container = findViewById<View>(R.id.readFooterAdContainer)
    // The banner shows only after onAdLoaded, and only on a chapter laid out with footer room; in
    // every other case it is GONE.
    container.visibility = if (container.tag == true && loader?.currentChapter?.isFooterAd() == true) View.VISIBLE else View.GONE
}
