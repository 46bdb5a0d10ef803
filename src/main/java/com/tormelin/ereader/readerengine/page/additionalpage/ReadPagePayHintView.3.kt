package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.widget.CommonGridSpaceItemDecoration
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.ui.adapter.ReadPagePayHintBulkBuyAdapter
import com.tormelin.ereader.widget.throttleItemClick
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.ArrayList

class ReadPagePayHintView : ReadPagePayHintBaseView() {

    private lateinit var adFirstLineView: TextView
    private lateinit var adSecondLineView: TextView

    private lateinit var balanceText: TextView
    private lateinit var balanceCoinText: TextView
    private lateinit var balanceGiftText: TextView
    private lateinit var balanceDivider: View

    private lateinit var coinShopRootView: View
    private lateinit var coinShopIconView: ImageView
    private lateinit var coinShop2Group: View
    private lateinit var coinShop2HotImage: ImageView
    private lateinit var coinShop2CoinValueText: TextView
    private lateinit var coinShop2TipText: TextView
    private lateinit var coinShop2Button: TextView
    private lateinit var coinShop2ExtGroup: View
    private lateinit var coinShop2ExtValueText: TextView
    private lateinit var coinShop2ExtPercentText: TextView

    private lateinit var coinShop1CoinValueText: TextView
    private lateinit var coinShop1Button: TextView

    private lateinit var coinShop1ExtGroup: View
    private lateinit var coinShop1ExtValueText: TextView
    private lateinit var coinShop1ExtPercentText: TextView

    private var coinShopItems: ArrayList<CoinShopItem> = ArrayList()

    private lateinit var coinShop1TipText: TextView

    private lateinit var bindVipItem: View

    private lateinit var paymentTagLabelView: TextView
    private lateinit var paymentTagIconView: ImageView
    private lateinit var paymentTagDividerView: View

    private lateinit var coinsBundleContainer: View
    private lateinit var watchAdProgress: ReadPagePayHintWatchAdProgressView

    private lateinit var adClickArea: View
    private lateinit var watchAdIcon: ImageView

    private lateinit var bulkBuyRecycler: RecyclerView
    private lateinit var bulkBuyAdapter: ReadPagePayHintBulkBuyAdapter

    private lateinit var bulkBuySection: View
    private lateinit var bulkBuyHint: TextView
    private lateinit var autoBulkBuyGroup: View
    private lateinit var autoBulkBuyCheckboxImage: ImageView
    private lateinit var autoBulkBuyButton: ImageView

    private lateinit var autoBuyNextChapterImage: ImageView

    private lateinit var previewPage: ChapterPreviewPage
    private lateinit var chapterInfo: ReadPageChapterInfo

    private fun bindNewShopRows() {
        val newShopInfo = previewPage.previewInfo.newShopInfo
        // Both rows need the shop info and at least one item; with a single item the second row is
        // bound with a null item.
        if (newShopInfo != null && coinShopItems.isNotEmpty()) {
            bulkBuySection.visibility = View.VISIBLE
            // The first row passes no hot image; only the second row has one.
            bindCoinShopItem(
                bindVipItem,
                coinShop1CoinValueText,
                coinShop1ExtGroup,
                coinShop1ExtValueText,
                coinShop1ExtPercentText,
                coinShop1TipText,
                null,
                coinShop1Button,
                coinShopItems.getOrNull(0),
                newShopInfo
            )
            bindCoinShopItem(
                coinShop2Group,
                coinShop2CoinValueText,
                coinShop2ExtGroup,
                coinShop2ExtValueText,
                coinShop2ExtPercentText,
                coinShop2TipText,
                coinShop2HotImage,
                coinShop2Button,
                coinShopItems.getOrNull(1),
                newShopInfo
            )
            // Same event as the group click in initBulkBuyList, but throttled against repeated
            // taps.
            autoBulkBuyButton.throttleClick({
                LiveEventBus
                    .get<Int>("readPageUpdateAutoBulkBuyStatus")
                    .post(previewPage.autoBulkBuyStatus)
            })
        } else {
            // Without shop info or items the whole bulk-buy section is hidden, including the auto
            // bulk-buy button.
            bulkBuySection.visibility = View.GONE
        }
    }

    private fun initBulkBuyList() {
        bulkBuyAdapter = ReadPagePayHintBulkBuyAdapter()
        bulkBuyAdapter.throttleItemClick({ _, _, position ->
            val discountInfo = bulkBuyAdapter.getItem(position)
            // getItem can return null for a stale position, so nothing is posted in that case.
            discountInfo?.let {
                LiveEventBus
                    .get<ChapterDiscountInfo>("readPagePayViewBulkBuy")
                    .post(it)
            }
        })
        // Two columns with spacing of 14 and 20, matching the cap of four entries as at most two
        // rows.
        bulkBuyRecycler.addItemDecoration(
            CommonGridSpaceItemDecoration(2, 14, 20)
        )
        bulkBuyRecycler.adapter = bulkBuyAdapter
        // Only the first four discount entries are shown; with four or fewer, a copy of the whole
        // list is passed instead of a view into it.
        previewPage.discountInfoList.let {
            if (it.size > 4) {
                bulkBuyAdapter.setNewData(it.subList(0, 4))
            } else {
                bulkBuyAdapter.setNewData(it.toList())
            }
        }
        // This runs once at setup; a later change to autoBulkBuyStatus only shows up after this is
        // called again.
        refreshAutoBulkBuyState()
        autoBulkBuyGroup.setOnClickListener {
            // Posts the current status rather than the toggled one, so the receiver decides the
            // new value.
            LiveEventBus
                .get<Int>("readPageUpdateAutoBulkBuyStatus")
                .post(previewPage.autoBulkBuyStatus)
        }
    }

    private fun refreshAutoBulkBuyState() {
        // Only 0 and 1 show the checkbox (unchecked and checked); any other value hides the whole
        // group.
        when (previewPage.autoBulkBuyStatus) {
            0 -> {
                autoBulkBuyGroup.visibility = View.VISIBLE
                autoBulkBuyCheckboxImage.isSelected = false
            }

            1 -> {
                autoBulkBuyGroup.visibility = View.VISIBLE
                autoBulkBuyCheckboxImage.isSelected = true
            }

            else -> {
                autoBulkBuyGroup.visibility = View.GONE
            }
        }
    }

    private fun toggleAutoBuyNextChapter() {
        autoBuyNextChapterImage.apply {
            // Only flips the local selected state; nothing is posted, so other parts do not learn
            // of the change from here.
            isSelected = !isSelected
        }
    }

    private fun openRechargeCenter() {
        LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
    }

    // The clicked view's tag holds the action to run when the balance is not enough.
    private fun handlePublicFeeTextClick(clickedView: View) {
        // Order matters: newbie status wins over a sufficient balance, and only when neither holds
        // is the tag's action used.
        if (previewPage.isNewbieStatus) {
            LiveEventBus.get<ReadPageChapterInfo>("readPageNewbieUnlockCurrentChapter")
                .post(chapterInfo)
        } else if (previewPage.isMoneyEnough) {
            LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapter")
                .post(chapterInfo)
        } else {
            try {
                // The tag must be a String; a null tag or one of another type throws here and the
                // catch falls back to opening the recharge center.
                val url = clickedView.tag as String
                if (url.isBlank()) {
                    LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter")
                        .post(Unit)
                } else {
                    // A blank tag opens the recharge center directly instead of running an action.
                    if (previewPage.isFixedPriceBuy) {
                        // Fixed-price purchases pass 101 as the extra argument; every other case
                        // uses the default overload.
                        handleNdAction(url, 101)
                    } else {
                        handleNdAction(url)
                    }
                }
            } catch (e: Exception) {
                // Any failure here, including a failing action, still ends with the recharge
                // center opening, so the click is never silently dropped.
                e.printStackTrace()
                LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter")
                    .post(Unit)
            }
        }
    }

    private fun refreshPreviewChapter() {
        LiveEventBus.get<Unit>("readPageRefreshPreviewChapter").post(Unit)
    }

    private fun onWatchAdTaskClick() {
        LiveEventBus.get<Any?>("readPagePayHintWatchAdTaskClick").post(previewPage.previewAd)
    }

    private fun onNormalWatchAdClick() {
        LiveEventBus.get<Any?>("readPagePayHintNormalWatchAdClick").post(previewPage.previewAd)
    }

    private fun unlockChapterByCoupon() {
        LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapterByCoupon").post(chapterInfo)
    }

    private fun showSneakPreviewDetailDesc() {
        // The null check and the safe call together mean nothing happens when there is no sneak
        // preview or the text is blank.
        if (previewPage.sneakPreview != null) {
            val detailDesc = previewPage.sneakPreview?.detailDesc
            if (!detailDesc.isNullOrBlank()) {
                LiveEventBus.get<String>("readPagePayHintQuestionShowDetailDesc").post(detailDesc)
            }
        }
    }

    private fun handleSneakPreviewAction() {
        if (previewPage.sneakPreview != null) {
            val ndAction = previewPage.sneakPreview?.ndAction
            // A blank action is ignored instead of falling back to the recharge center as the fee
            // click does.
            if (!ndAction.isNullOrBlank()) {
                if (previewPage.isFixedPriceBuy) {
                    handleNdAction(ndAction, 101)
                } else {
                    handleNdAction(ndAction)
                }
            }
        }
    }

}
