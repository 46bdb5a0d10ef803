package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.widget.ShimmerView

class ReadPagePayHintView : ReadPagePayHintBaseView() {

    lateinit var payment1View: View
    lateinit var payment2View: View
    lateinit var payment3View: View

    lateinit var watchAdProgress: ReadPagePayHintWatchAdProgressView

    lateinit var balanceText: TextView
    lateinit var buyButtonText: TextView
    lateinit var buyButtonText2: TextView
    lateinit var bottomTipText: TextView
    lateinit var adClickArea: View
    lateinit var chargeIconView: ImageView
    lateinit var chargeTitleText: TextView

    lateinit var vipCountdownView: SimpleCountdownView

    lateinit var activityCountdownView: SimpleCountdownView

    lateinit var autoBuyNextChapterGroup: View

    lateinit var autoBulkBuyGroup: View
    lateinit var autoBulkBuyButton: ImageView

    lateinit var bulkBuyRecycler: RecyclerView

    lateinit var coinShopBadge: TextView
    lateinit var coinShop1Button: TextView

    lateinit var chargeTipSection: View
    lateinit var previewPage: ChapterPreviewPage

    // 为 true 时批量购买列表的子项也算作可点击视图
    var discountShown: Boolean = false

    lateinit var footLink1Button: TextView
    lateinit var footLink2Button: TextView

    lateinit var loadingTitleText: View
    lateinit var loadingShimmerView: ShimmerView

    var onUnlockChapterSuccess = false

    /**
     * The auto bulk-buy state and preview views are refreshed before the payment hint is shown.
     */
    override fun updateView() {
        refreshAutoBulkBuyState()
        refreshPreviewViews()
        showPaymentHint()
    }

    override fun onPageShow() {
    }

    /**
     * Stops both countdowns and the shimmer so they do not keep running while the page is hidden.
     * onPageShow does not restart them.
     */
    override fun onPageHide() {
        activityCountdownView.cancelCountdown()
        vipCountdownView.cancelCountdown()
        loadingShimmerView.stopAnimation()
    }

    /**
     * Always returns false, so this view never consumes touches. Taps are handled through the
     * views from getClickableView.
     */
    override fun onTouchAt(x: Float, y: Float, event: MotionEvent): Boolean = false

    /**
     * Sets onUnlockChapterSuccess to true on every reset, whether or not an ad exists.
     */
    override fun onReset() {
        onUnlockChapterSuccess = true
        // The ad scene is reported only when previewAd is non-null and isAdValid() returns true. A
        // null ad or an invalid ad skips the report.
        if (previewPage.previewAd != null) {
            if (previewPage.previewAd?.isAdValid() == true) {
                AdManager.reportAdEvent("admob_enter_scene", "07", "screen_half_reward")
            }
        }
    }

    /**
     * Returns a fresh list on each call. Entries follow a fixed order, and the bulk-buy rows, when
     * added, come last.
     */
    override fun getClickableView(): ArrayList<View?> {
        val list = arrayListOf<View?>()
        list.add(loadingTitleText)
        list.add(bottomTipText)
        list.add(adClickArea)
        list.add(watchAdProgress)
        list.add(payment1View)
        list.add(payment2View)
        list.add(payment3View)
        list.add(buyButtonText)
        list.add(chargeTipSection)
        list.add(footLink1Button)
        list.add(footLink2Button)
        list.add(coinShopBadge)
        list.add(coinShop1Button)
        list.add(balanceText)
        list.add(autoBulkBuyButton)
        list.add(buyButtonText2)
        list.add(autoBuyNextChapterGroup)
        list.add(autoBulkBuyGroup)

        // Only the rows the RecyclerView has currently laid out are children, so off-screen items
        // are never included. Row views come from recycler.getChildAt, not from view holders.
        if (discountShown) {
            // 把 RecyclerView 的所有直接子孩子都加入可点击视图
            bulkBuyRecycler.let { recycler ->
                val childCount = recycler.childCount
                for (i in 0 until childCount) {
                    val holder = recycler.getChildAt(i)
                    if (holder != null) {
                        list.add(holder)
                    }
                }
            }
        }
        return list
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
