/*
 * Drives the bookshelf list, a multi-type list whose items carry a shelf book, an add entry or a
 * loaded native ad from AdMob or AppLovin MAX. convert dispatches on the view type registered in
 * init and binds books and ads. The shared flags editMode and showCloseAd redraw the whole list
 * when changed: showCloseAd reveals delete buttons on deletable books, and editMode hides the
 * close button on ads. Taps on those buttons go through BaseQuickAdapter's child-click listener,
 * and every row is handed to the DraggableController.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.DraggableController
import com.tormelin.app.ereader.R
import com.tormelin.ereader.ads.AdPlatform
import com.tormelin.ereader.ads.LocalNativeAdLoadResult
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.ui.bookshelf.BookshelfItemAdmobAdTemplateView
import com.google.android.gms.ads.nativead.NativeAd
import java.util.ArrayList

class BookshelfAdapter(dataList: ArrayList<BookshelfAdapterItem>? = null) :
    BaseMultiItemQuickAdapter<BookshelfAdapterItem, BaseViewHolder>(dataList) {

    /**
     * Returns early on an unchanged value, so repeated assignments do not redraw the list.
     */
    var editMode = false
        set(show) {
            if (field == show) return

            field = show
            notifyDataSetChanged()
        }

    /**
     * Unlike editMode, this setter redraws on every assignment, even when the value is unchanged.
     */
    var showCloseAd = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * View type 1 is a book, 2 uses the add layout and gets no binding in convert, and 3 is an ad.
     * Each item's own type picks among these.
     */
    init {
        addItemType(1, R.layout.bookshelf_item)
        addItemType(2, R.layout.bookshelf_item_add)
        addItemType(3, R.layout.bookshelf_item_ad)
    }

    /**
     * Books of type 2, the ones shown with the limited-free icon, cannot be deleted; every other
     * type can.
     */
    fun canDelete(book: BookshelfBook): Boolean {
        return book.type != 2
    }

    override fun convert(helper: BaseViewHolder, item: BookshelfAdapterItem) {
        // Runs for every row type so that the drag controller sets up each recycled holder.
        // draggableController is declared below but is initialized during construction, before any
        // binding.
        draggableController.initView(helper)
        when (helper.itemViewType) {
            1 -> convertBookItem(helper, item)
            3 -> convertAdItem(helper, item)
            else -> Unit
        }
    }

    fun convertBookItem(helper: BaseViewHolder, item: BookshelfAdapterItem) {
        // 设置书籍相关信息
        if (item.data !is BookshelfBook) {
            return
        }
        helper.getView<ImageView>(R.id.bookCoverView)
            .loadImage(item.data.coverUrl, R.drawable.default_book_cover_icon)
        helper.setText(R.id.bookNameView, item.data.bookName)

        // Types 2 and 3 show the badge with their own icons. Any other type hides the badge and
        // clears its image.
        when (item.data.type) {
            2 -> {
                helper.setGone(R.id.bookTypeView, true)
                helper.setImageResource(
                    R.id.bookTypeView,
                    R.drawable.bookshelf_limited_free_tip_icon
                )
            }
            3 -> {
                helper.setGone(R.id.bookTypeView, true)
                helper.setImageResource(R.id.bookTypeView, R.drawable.bookshelf_recommend_tip_icon)
            }
            else -> {
                helper.setGone(R.id.bookTypeView, false)
                helper.setImageDrawable(R.id.bookTypeView, null)
            }
        }

        // Progress shows only once a chapter has been read. For example, readLastChapter 12 with
        // totalChapterNum 300 gives "12/300".
        if (item.data.readLastChapter > 0) {
            helper.setGone(R.id.chapterProgressView, true)
            helper.setText(R.id.chapterProgressView, "${item.data.readLastChapter}/${item.data.totalChapterNum}")
        } else {
            helper.setGone(R.id.chapterProgressView, false)
            helper.setText(R.id.chapterProgressView, "")
        }

        // setVisible(false) makes the container INVISIBLE, so it keeps its space, rather than
        // GONE.
        if (showCloseAd && canDelete(item.data)) {
            helper.setVisible(R.id.deleteContainer, true)
        } else {
            helper.setVisible(R.id.deleteContainer, false)
        }
        // Registered on every bind so that a tap on deleteBtn reaches the adapter's item-child
        // click listener.
        helper.addOnClickListener(R.id.deleteBtn)

        val bookStateView = helper.getView<TextView>(R.id.bookStateView)
        val txt = item.data.cornerMark.text
        if (txt.isNullOrEmpty()) {
            bookStateView.visibility = View.GONE
        } else {
            bookStateView.visibility = View.VISIBLE
            bookStateView.text = item.data.cornerMark.text

            // The background and the text colour share one try, so an unparseable background
            // colour also skips the text colour and the label keeps its previous colours.
            try {
                var startBgColor = item.data.cornerMark.bgColor
                if (!startBgColor.isNullOrEmpty()) {
                    val radius = getDp(4)
                    val endBgColor = item.data.cornerMark.endBgColor
                    val background = if (endBgColor.isNullOrBlank()) {
                        ImageUtil.createGradientDrawable(
                            Color.parseColor(startBgColor),
                            Color.WHITE,
                            radius = radius,
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    } else {
                        ImageUtil.createGradientDrawable(
                            Color.parseColor(startBgColor),
                            Color.parseColor(endBgColor),
                            radius = radius,
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    }
                    bookStateView.background = background
                }

                val color = item.data.cornerMark.textColor
                if (!color.isNullOrEmpty()) {
                    bookStateView.setTextColor(Color.parseColor(color))
                }
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    fun convertAdItem(helper: BaseViewHolder, item: BookshelfAdapterItem) {
        // 设置广告相关信息
        if (item.data !is LocalNativeAdLoadResult) {
            return
        }

        // For AdMob, the template view shows the NativeAd and the MAX container is hidden. A null
        // headline gives an empty name after the icon.
        if (item.data.adPlatform == AdPlatform.ADMOB &&
            item.data.ad is NativeAd) {
            helper.setText(R.id.adNameView, buildAdName(item.data.ad.headline ?: ""))

            val admobAdTemplateView = helper.getView<BookshelfItemAdmobAdTemplateView>(R.id.admobAdTemplateView)
            admobAdTemplateView.setNativeAd(item.data.ad)

            helper.setGone(R.id.admobAdTemplateView, true)
            helper.setGone(R.id.maxAdViewContainer, false)
        } else if (item.data.adPlatform == AdPlatform.APPLOVIN_MAX &&
            item.data.ad is MaxAd && item.data.adLoader is MaxNativeAdLoader) {
            helper.setText(R.id.adNameView, buildAdName(item.data.ad.nativeAd?.title ?: ""))

            val maxAdViewContainer = helper.getView<FrameLayout>(R.id.maxAdViewContainer)
            // A recycled holder may still contain an earlier MAX ad view, so the container is
            // cleared before a new view is created.
            maxAdViewContainer.removeAllViews()

            val maxNativeAdViewBinder = MaxNativeAdViewBinder.Builder(R.layout.bookshelf_item_max_ad_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_text_view)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build()
            val maxNativeAdView = MaxNativeAdView(maxNativeAdViewBinder, helper.itemView.context)
            maxAdViewContainer.addView(maxNativeAdView)
            // The binder maps the ids of the MAX layout, and the loader that produced the ad
            // renders it into the new view.
            item.data.adLoader.render(maxNativeAdView, item.data.ad)

            helper.setGone(R.id.admobAdTemplateView, false)
            helper.setGone(R.id.maxAdViewContainer, true)
        } else {
            return
        }

        // 设置关闭广告按钮
        helper.addOnClickListener(R.id.closeAdBtn)
        // The close button is hidden while the shelf is in edit mode and shown otherwise.
        if (editMode) {
            helper.setGone(R.id.closeAdBtn, true)
        } else {
            helper.setGone(R.id.closeAdBtn, false)
        }
    }

    /**
     * Prefixes two spaces and places the ad icon as a centred ImageSpan over the first one, so the
     * second is a gap before the name. For "Sale" the text becomes "  Sale" with the span on index
     * 0 to 1. Any failure returns the bare name without the spaces.
     */
    fun buildAdName(adName: String): SpannableString {
        return try {
            val str = SpannableString("  " + adName)
            val sign = mContext.resources.getDrawable(R.drawable.bookshelf_native_ad_icon)
            sign.setBounds(0, 0, sign.intrinsicWidth, sign.intrinsicHeight)
            val span = ImageSpan(sign, ImageSpan.ALIGN_CENTER)
            str.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            str
        } catch (e: Exception) {
            SpannableString(adName)
        }
    }

    /**
     * Built with this adapter when it is constructed; convert uses it for every row.
     */
    val draggableController = DraggableController(this)
}
