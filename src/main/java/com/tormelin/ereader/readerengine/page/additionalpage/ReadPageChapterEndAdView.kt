/*
 * Shows one native ad at a chapter end, in either AdMob's TemplateView or AppLovin MAX's
 * MaxNativeAdView, chosen by AdManager's platform. Construction inflates the layout, builds the
 * MAX view once and starts both ad views hidden. bind then requests the first ad of the free or
 * paid list. The load callback stores the ad and its loader, shows and fills the matching view,
 * and posts readPageChapterEndAdLoad on LiveEventBus. A failure, a click or an unknown ad type all
 * lead to onPageHide, which destroys and clears everything held.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.ads.AdPlatform
import com.tormelin.ereader.ads.NativeAdLoadListener
import com.tormelin.ereader.ads.admobtemplate.TemplateView
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.invisible
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.google.android.gms.ads.nativead.NativeAd
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPageChapterEndAdView(context: Context) : AdditionalTxtLineView(context) {
    /**
     * Fetched on first access, which is the initView call made during construction.
     */
    private val mReadBookControl by lazy {
        ReadBookControl.getInstance()
    }

    private lateinit var maskView: View
    private lateinit var admobAdView: TemplateView
    private lateinit var maxAdViewContainer: FrameLayout
    private lateinit var maxAdView: MaxNativeAdView
    /**
     * Taken from the loader AdManager returns, or else from the loader passed to onNativeAdLoaded;
     * render and destroy both use it.
     */
    private var maxAdLoader: MaxNativeAdLoader? = null

    /**
     * Hold the most recently loaded ad of each kind so onPageHide can destroy and clear it.
     */
    private var admobNativeAd: NativeAd? = null
    private var maxAd: MaxAd? = null

    init {
        initViews(context)
    }

    fun bind(
        pageLoaderContext: Context,
        readPageBookInfo: ReadPageBookInfo,
        readPageChapterInfo: ReadPageChapterInfo
    ) {
        val bookId = readPageChapterInfo.bookId
        // A null or blank book id returns here, so no ad is requested and the night mask is not
        // refreshed.
        if (bookId.isNullOrBlank()) return
        // Free chapters draw from freeChapterEndAdList; all others draw from paidChapterEndAdList.
        if (readPageChapterInfo.isFree) {
            loadAdList(pageLoaderContext, readPageBookInfo.freeChapterEndAdList)
        } else {
            loadAdList(pageLoaderContext, readPageBookInfo.paidChapterEndAdList)
        }
        initView()
    }

    /**
     * ChapterEndAdList 只取第一个
     */
    fun loadAdList(context: Context, adList: java.util.ArrayList<ChapterEndAd>?) {
        if (adList.isNullOrEmpty()) return

        // If the first entry has a null unitId, nothing is requested, even when later entries have
        // one.
        adList.getOrNull(0)?.unitId?.let {
            val nativeAdLoader = AdManager.loadChapterEndNativeAd(
                context, it,
                object : NativeAdLoadListener {
                    override fun onNativeAdLoaded(nativeAd: Any?, nativeAdLoader: Any?) {
                        // Any exception while storing or rendering the ad is swallowed, and the
                        // views stay as they were.
                        runCatching {
                            if (nativeAd is NativeAd) {
                                admobNativeAd = nativeAd
                                admobAdView.visible()
                                admobAdView.setNativeAd(nativeAd)
                                LiveEventBus.get<Any>("readPageChapterEndAdLoad")
                                    .post(Unit)
                            } else if (nativeAd is MaxAd) {
                                maxAd = nativeAd
                                // A loader already stored from AdManager's return value is kept;
                                // the callback's loader is used only when none is held.
                                if (maxAdLoader == null && nativeAdLoader is MaxNativeAdLoader) {
                                    maxAdLoader = nativeAdLoader
                                }
                                maxAdView.visible()
                                maxAdLoader?.render(maxAdView, nativeAd)
                                LiveEventBus.get<Any>("readPageChapterEndAdLoad")
                                    .post(Unit)
                            } else {
                                // An ad of neither type is handled like a failure and releases
                                // whatever is held.
                                onPageHide()
                            }
                        }
                    }

                    override fun onNativeAdLoadFailed(
                        errorCode: Int,
                        errorMessage: String?,
                        nativeAdLoader: Any?
                    ) {
                        onPageHide()
                    }

                    override fun onNativeAdClicked() {
                        onPageHide()
                    }
                }
            )

            (nativeAdLoader as? MaxNativeAdLoader).let {
                maxAdLoader = it
            }
        }
    }

    fun initViews(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.read_page_chapter_end_ad_view, this)
        // mask
        maskView = rootView.findViewById(R.id.maskView)
        // admob
        admobAdView = rootView.findViewById(R.id.admobAdView)
        // applovin
        maxAdViewContainer = rootView.findViewById(R.id.maxAdViewContainer)
        // The binder maps ids in max_ad_native_custom_ad_view to MAX asset roles; the view built
        // from it is reused by every render.
        val builder =
            MaxNativeAdViewBinder.Builder(R.layout.max_ad_native_custom_ad_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_text_view)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                .setCallToActionButtonId(R.id.cta_button)
        val maxNativeAdViewBinder = builder.build()
        maxAdView =
            MaxNativeAdView(maxNativeAdViewBinder, context)
        maxAdViewContainer.addView(maxAdView)

        // The unused platform's view or container is gone, and the active ad view stays invisible
        // until a load makes it visible.
        if (AdManager.getAdPlatform() == AdPlatform.ADMOB) {
            admobAdView.invisible()
            maxAdViewContainer.gone()
        } else {
            admobAdView.gone()
            maxAdView.invisible()
        }
        initView()
    }

    override fun initView() {
        // mask
        if (mReadBookControl.isNightMode) {
            maskView.visibility = View.VISIBLE
        } else {
            maskView.visibility = View.GONE
        }
    }

    override fun updateView() {

    }

    override fun getClickableView(): ArrayList<View> {
        return arrayListOf()
    }

    override fun onPageShow() {
    }

    /**
     * Also reached on load failure, ad click and unknown ad type. It destroys both ads, the AdMob
     * one without a loader, then clears all three fields.
     */
    override fun onPageHide() {
        AdManager.destroyNativeAd(admobNativeAd, null)
        AdManager.destroyNativeAd(maxAd, maxAdLoader)
        admobNativeAd = null
        maxAd = null
        maxAdLoader = null
        // Errors from recycle are discarded; the fields are already cleared before it runs.
        runCatching {
            maxAdView.recycle()
        }
    }
}
