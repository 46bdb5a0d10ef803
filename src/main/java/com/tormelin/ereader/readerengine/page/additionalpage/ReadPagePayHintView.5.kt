package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import coil3.Image
import coil3.asDrawable
import coil3.target.Target
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.ChapterPreviewVipItemInfo
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.ArrayList

/**
 * 章节付费提示视图
 */
@Suppress("DEPRECATION")
class ReadPagePayHintView(
    context: Context,
    attrs: AttributeSet,
) : ReadPagePayHintBaseView(context, attrs) {

    // 组件引用
    lateinit var coinShop1ContentGroup: View
    lateinit var coinShop2Group: View
    lateinit var bindVipItem: View
    lateinit var bulkBuySection: View

    //  提示文本
    lateinit var coinShopBadge: TextView
    lateinit var bulkBuyRootView: View
    lateinit var bulkBuyHint: TextView
    lateinit var watchAdProgress: ReadPagePayHintWatchAdProgressView
    
    private lateinit var coinShopSelectView: View
    private lateinit var coinShopFooterView: View

    lateinit var coinShopDiscountTextView: TextView
    private lateinit var coinShopOriginalPriceView: TextView
    private var hasPlayedPriceAnimation: Boolean = false

    private var vipItemInfo: ChapterPreviewVipItemInfo? = null
    private lateinit var loadingShimmerView: ShimmerView
    private lateinit var closeIconView2: ImageView // 图标2

    private lateinit var helpIconView: ImageView  // 图标1
    lateinit var helpTextView: TextView  //文案
    lateinit var helpRootView: View  //图标和文案的父布局

    lateinit var agreementTextView: TextView   //角标文案

    lateinit var vipCountdownView: SimpleCountdownView
    lateinit var subTitleText: TextView   // VIP副标题文本
    lateinit var titleText: TextView   // VIP的标题文本
    lateinit var pricePeriodText: TextView  // VIP的价格周期文本
    lateinit var originalPriceText: TextView  // VIP的原价文本
    lateinit var priceRollingView: RollingTextView   // VIP价格滚动文本
    lateinit var rollingRootView: View   // SVIP购买卡片布局
    lateinit var bottomTipText: TextView
    lateinit var bottomHintText: TextView
    lateinit var previewPage: ChapterPreviewPage
    private lateinit var chapterInfo: ReadPageChapterInfo

    /**
     * 按角标与倒计时的可见性更新其背景
     */
    fun updateCoinShopBackground() {
        // When both are visible they get paired corner styles; when only one is visible it gets a
        // standalone style; when neither is visible no background is changed.
        if (agreementTextView.isVisible && vipCountdownView.isVisible) {
            agreementTextView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
            vipCountdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
        }else if (agreementTextView.isVisible && vipCountdownView.isGone){
            agreementTextView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
        }else if (agreementTextView.isGone && vipCountdownView.isVisible){
            vipCountdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_1)
        }
    }


    // ==================== VIP相关方法 ====================

    /**
     * 绑定VIP视图
     */
    fun bindVipItemViews() {
        val vipInfo = vipItemInfo ?: return
        val vipItem = vipInfo.vipItem ?: return

        //SVIP 购买Banner
        rollingRootView.throttleClick({ onSvipCardPayClick() })

        val price = vipItem.localPrice
        // A blank originalTitle means no original price is shown, even when localOriginalPrice
        // holds a value; every branch below keys off this derived value.
        val originalPrice = if (vipItem.originalTitle.isNullOrBlank()) {
            ""
        } else {
            vipItem.localOriginalPrice
        }
        //图1
        if (!originalPrice.isNullOrBlank()) {
            // 普通用户且未播放过动画时执行滚动动效
            if (!hasPlayedPriceAnimation && AppBizDataManager.isNormalUser()) {
                hasPlayedPriceAnimation = true
                priceRollingView.setScrollNumbers(originalPrice, price)

                // The shimmer starts only after the rolling price reaches its end value; the other
                // branches clear this callback so a stale listener cannot fire after a rebind.
                priceRollingView.setScrollEndCallBack(object : RollingTextView.NumberScrollListener {
                    override fun onScrollEnd() {
                        loadingShimmerView.visible()
                        // 图1的闪烁
                        loadingShimmerView.setShimmerImage(com.tormelin.app.ereader.R.drawable.recharge_item_shimmer)
                        loadingShimmerView.startAnimation()
                    }
                })
                // startScroll is posted so it runs after the view has been measured with the new
                // numbers.
                priceRollingView.post {
                    priceRollingView.startScroll(true)
                }
            } else {
                // 非普通用户或已播放过动画：直接显示新数字
                priceRollingView.setText(price)
                priceRollingView.setScrollEndCallBack(null)
            }
            originalPriceText.visible()
            originalPriceText.text = originalPrice
        } else {
            priceRollingView.setText(price)
            priceRollingView.setScrollEndCallBack(null)
            originalPriceText.gone()
        }

        //图2
        pricePeriodText.text = vipItem.pricePeriodStr
        if (vipItem.title.isNullOrBlank()) {
            titleText.gone()
        } else {
            titleText.visible()
            titleText.text = vipItem.title
        }

        if (vipItem.subTitle.isNullOrBlank()) {
            subTitleText.gone()
        } else {
            subTitleText.visible()
            // localizedSubTitle is a format pattern filled with the original price, such as a
            // pattern holding "%s" and "9.99"; a pattern that does not match the argument throws
            // and falls back to the plain subTitle.
            if (originalPrice.isNullOrBlank() || vipItem.localizedSubTitle.isNullOrBlank()) {
                subTitleText.text = vipItem.subTitle
            } else {
                subTitleText.text = try {
                    String.format(vipItem.localizedSubTitle.orEmpty(), originalPrice)
                } catch (e: Exception) {
                    e.printStackTrace()
                    vipItem.subTitle
                }
            }
        }

        //图3
        if (null != vipItem.thirdSeal) {
            val thirdSeal = vipItem.thirdSeal
            helpRootView.visible()
            agreementTextView.gone()
            vipCountdownView.gone()
            vipCountdownView.cancelCountdown()

            helpTextView.text = thirdSeal.thirdSealText

            val iconList = thirdSeal.thirdSealIconList
            //图标1
            val url0 = iconList.getOrNull(0)
            if (!url0.isNullOrBlank()) {
                helpIconView.visible()

                // Load results arrive asynchronously; a failure while applying the drawable is
                // logged and the view keeps whatever image it had.
                CDImageLoader.load(helpIconView.context, url0, autoStart = true, target = object : Target {
                    override fun onSuccess(result: Image) {
                        try {
                            helpIconView.setImageDrawable(
                                result.asDrawable(helpIconView.context.resources)
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })
            } else {
                helpIconView.gone()
                helpIconView.setImageDrawable(null)
            }
            //图标2
            val url1 = iconList.getOrNull(1)
            if (!url1.isNullOrBlank()) {
                closeIconView2.visible()
                CDImageLoader.load(closeIconView2.context, url1, autoStart = true, target = object : Target {
                    override fun onSuccess(result: Image) {
                        try {
                            closeIconView2.setImageDrawable(
                                result.asDrawable(closeIconView2.context.resources)
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                closeIconView2.gone()
                closeIconView2.setImageDrawable(null)
            }
        } else {
            helpRootView.gone()
            // Both icons are cleared so that, when the help row is shown again later, an earlier
            // bind's icons do not flash up before the new loads finish.
            helpIconView.setImageDrawable(null)
            closeIconView2.setImageDrawable(null)
            if (vipItem.cornerMarkStr.isNullOrBlank()) {
                agreementTextView.gone()
            } else {
                agreementTextView.visible()
                agreementTextView.text = vipItem.cornerMarkStr
            }

            // A positive actLeftTime shows a static countdown text here; the running countdown is
            // started in refreshVipCountdown.
            if (vipItem.actLeftTime > 0) {
                vipCountdownView.visible()
                vipCountdownView.setCountdownText(vipItem.actLeftTime)
                vipCountdownView.cancelCountdown()
            } else {
                vipCountdownView.gone()
                vipCountdownView.cancelCountdown()
            }

            // Runs after both visibilities are set, because the background choice depends on their
            // combination.
            updateCoinShopBackground()
        }
    }

    /**
     * 刷新VIP倒计时
     */
    fun refreshVipCountdown() {
        // Skip when the SVIP card is not on screen or no VIP data has been bound, so an off-screen
        // card never starts a countdown.
        if (rollingRootView.visibility != View.VISIBLE || vipItemInfo == null) {
            return
        }

        val vipItem = vipItemInfo?.vipItem ?: return

        // With needExpose set, a positive actLeftTime is shown as static text and the running
        // countdown is cancelled; realActivityLeftTime is consulted only once actLeftTime is zero
        // or below.
        if (vipItem.needExpose) {
            if (vipItem.actLeftTime > 0) {
                vipCountdownView.visibility = View.VISIBLE
                vipCountdownView.setCountdownText(vipItem.actLeftTime)
                vipCountdownView.cancelCountdown()
            } else {
                val leftTime = vipItem.realActivityLeftTime()
                if (leftTime > 0) {
                    vipCountdownView.visibility = View.VISIBLE
                    // The countdown is bound after a post so it starts once the now-visible view
                    // has been laid out.
                    vipCountdownView.post {
                        bindVipCountdown(leftTime)
                    }
                } else {
                    vipCountdownView.visibility = View.GONE
                    vipCountdownView.cancelCountdown()
                }
            }

            updateCoinShopBackground()

        } else {
            val leftTime = vipItem.realActivityLeftTime()
            if (leftTime > 0) {
                vipCountdownView.visibility = View.VISIBLE
                vipCountdownView.post {
                    bindVipCountdown(leftTime)
                }
            } else if (vipItem.actLeftTime > 0) {
                vipCountdownView.visibility = View.GONE
                vipCountdownView.cancelCountdown()

                // 通知对应章节倒计时已结束
                LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                    .post(chapterInfo.chapterIndex)
            } else {
                vipCountdownView.visibility = View.GONE
                vipCountdownView.cancelCountdown()
            }

            updateCoinShopBackground()
        }
    }

    /**
     * 绑定单个金币充值项，无数据时隐藏但保留占位
     */
    fun bindCoinShopItem(
        groupView: View,
        coinValueView: TextView,
        extGroupView: View,
        extValueView: TextView,
        extPercentView: TextView,
        tipView: TextView,
        hotView: ImageView?,
        btnView: TextView,
        coinShopItem: CoinShopItem?,
        newShopInfo: ChapterPreviewNewShopInfo?,
    ) {
        // INVISIBLE rather than GONE keeps the item's space, so the remaining items hold their
        // layout positions.
        if (coinShopItem == null) {
            groupView.visibility = View.INVISIBLE
            return
        }
        groupView.visibility = View.VISIBLE
        coinValueView.text = coinShopItem.detail
        if (!coinShopItem.extStr.isNullOrEmpty()) {
            extGroupView.visibility = View.VISIBLE
            extValueView.text = coinShopItem.extStr
            if (!coinShopItem.percentage.isNullOrBlank()) {
                extPercentView.visibility = View.VISIBLE
                extPercentView.text = coinShopItem.percentage
            } else {
                extPercentView.visibility = View.GONE
            }
        } else {
            extGroupView.visibility = View.GONE
        }
        // The tip and the hot icon share one spot: a non-empty tip hides the hot icon, otherwise
        // the hot icon is shown.
        if (!coinShopItem.tip.isNullOrEmpty()) {
            tipView.visibility = View.VISIBLE
            tipView.text = coinShopItem.tip
            hotView?.visibility = View.GONE
        } else {
            tipView.visibility = View.GONE
            hotView?.visibility = View.VISIBLE
        }
        btnView.text = coinShopItem.localPrice
        // The item is stored on the button so the click handler receives it through the view; the
        // throttled listener is replaced on every bind.
        btnView.tag = coinShopItem
        btnView.throttleClick({ onCoinShopItemClick(newShopInfo, it) })
    }

    // ==================== 阅读进度方法 ====================

    /**
     * 更新看广告进度条
     */
    override fun setReadProgress(progress: Float) {
        // Progress updates are ignored while the watch-ad bar is not visible.
        if (!watchAdProgress.isVisible)
            return

        watchAdProgress.setProgress(progress)
    }

    /**
     * 设置CostKey列表
     */
    override fun setCostKeys(costKeys: ArrayList<String>) {
        // 此视图不处理 costKeys
    }
}
