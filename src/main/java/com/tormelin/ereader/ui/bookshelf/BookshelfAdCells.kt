package com.tormelin.ereader.ui.bookshelf

import android.content.Context
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.ads.LocalNativeAdLoadResult
import com.tormelin.ereader.ads.NativeAdLoadListener
import com.tormelin.ereader.model.BookshelfAdConfig
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook

/**
 * The shelf's native ad cells (the shelf page's ShelfAdInfo): one ad per entry of the platform in force, up to
 * MaxNum, placed at PositionIndex among the books and then every EveryNum books. [onChanged] hears of each ad loaded.
 */
class BookshelfAdCells(private val onChanged: () -> Unit) {
    var config: BookshelfAdConfig? = null
        private set
    val ads = ArrayList<LocalNativeAdLoadResult>()
    private var released = false

    /** Loads the ads of the first config the shelf gets (the SDK initialised); later pages keep them. */
    suspend fun load(context: Context, adConfig: BookshelfAdConfig) {
        // Only the first config counts. Later calls do nothing, even with a different config.
        if (config != null) return
        config = adConfig
        // If the SDK does not initialise, no ad is loaded. The config stays, so cells() still
        // places nothing.
        if (!AdManager.checkAndWaitInitSuccess("bookshelfNativeAd")) return
        // Only the entries for the platform in force, and at most maxNum of them.
        adConfig.adList.filter { it.getAdPlatform() == AdManager.getAdPlatform() }.take(adConfig.maxNum).forEach { ad ->
            AdManager.loadBookshelfNativeAd(context, ad.unitID, object : NativeAdLoadListener {
                override fun onNativeAdLoaded(ad: Any?, nativeAdLoader: Any?) {
                    // A null ad is dropped.
                    if (ad == null) return
                    // an ad that comes after the shelf's view went is destroyed at once
                    if (released) AdManager.destroyNativeAd(ad, nativeAdLoader)
                    else ads.add(LocalNativeAdLoadResult(AdManager.getAdPlatform(), nativeAdLoader, ad)).also { onChanged() }
                }

                override fun onNativeAdLoadFailed(errorCode: Int, errorMessage: String?, nativeAdLoader: Any?) = Unit
                override fun onNativeAdClicked() = Unit
            })
        }
    }

    /** The books as the shelf's cells, with the ads among them. */
    fun cells(books: List<BookshelfBook>): ArrayList<BookshelfAdapterItem> {
        val items = ArrayList<BookshelfAdapterItem>()
        val first = config?.positionIndex ?: 0
        val every = config?.everyNum ?: 0
        var next = 0
        // Runs to books.size inclusive, so an ad can follow the last book. With positionIndex 2,
        // everyNum 3, 8 books and 3 ads: b0 b1 A b2 b3 b4 A b5 b6 b7 A.
        for (i in 0..books.size) {
            // If everyNum is 0 or less, the only slot is positionIndex.
            val due = i == first || (i > first && every > 0 && (i - first) % every == 0)
            // Ads fill the slots in load order. A slot with no ad left stays empty, and extra ads
            // are not shown.
            if (due && next < ads.size) items.add(BookshelfAdapterItem(BookshelfAdapterItem.TYPE_AD, ads[next++]))
            if (i < books.size) items.add(BookshelfAdapterItem(BookshelfAdapterItem.TYPE_BOOK, books[i]))
        }
        return items
    }

    /** The shelf's view goes: the ads are handed back for clearing, and none loaded later is kept. */
    fun release(): List<LocalNativeAdLoadResult> {
        // Set first, so an ad loading after this is destroyed, not kept.
        released = true
        // The caller gets a copy of the list and owns those ads. This object keeps none.
        return ArrayList(ads).also { ads.clear() }
    }
}
