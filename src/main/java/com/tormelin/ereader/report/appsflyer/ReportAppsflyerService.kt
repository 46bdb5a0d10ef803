/*
 * Connects the reader to the AppsFlyer SDK: the init block starts the SDK, subscribes to unified
 * deep links and, on a first install run only, listens for install conversion data. Both callbacks
 * store their fields and the elapsed request time in private fields, then try to hand them to a
 * listener. Callers may set listeners before or after the data arrives, because setting a listener
 * and receiving data both call the same notify method, and whichever comes second triggers
 * delivery. The report methods log content views, custom events, purchases and add-to-cart events
 * to AppsFlyer, and printing the stack trace is how each one handles an exception.
 */
package com.tormelin.ereader.report.appsflyer

import android.content.Context
import com.tormelin.app.ereader.R
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkResult
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.report.base.thirdservice.IReportAppsflyerService
import com.tormelin.ereader.report.base.thirdservice.OnAppsflyerDeepLinkListener
import com.tormelin.ereader.report.base.thirdservice.OnAppsflyerUnifiedDeepLinkListener
import com.didi.drouter.annotation.Service
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * AppsFlyer 统计
 */
@Service(cache = 2, function = [IReportAppsflyerService::class])
class ReportAppsflyerService : IReportAppsflyerService {

    /**
     * 标准 DeepLink, 自定义
     */
    private var mOnAppsflyerDeepLinkListener: OnAppsflyerDeepLinkListener? = null
    /**
     * JSON of the whole conversion map; delivery to the deep-link listener happens only while this
     * is non-blank.
     */
    private var mAppsflyerReferStr: String? = null
    private var mAppsflyerAfDpStr: String? = null
    private var mAppsflyerDeepLinkValueStr: String? = null
    private var mAppsflyerAfAdStr: String? = null
    private var mAppsflyerAfAdSetStr: String? = null
    private var mAppsflyerCampaignStr: String? = null

    /**
     * Holds the request start time while waiting, then the elapsed milliseconds once a conversion
     * callback runs; stays 0 when this is not a first install run.
     */
    private var mAttributionRequestTs: Long = 0

    /**
     * 统一 DeepLink
     */
    private var mOnUnifiedDeepLinkListener: OnAppsflyerUnifiedDeepLinkListener? = null
    /**
     * Text form of the found deep link; the unified listener is notified only while this is
     * non-blank.
     */
    private var mUnifiedDeepLinkRawStr: String? = null
    private var mUnifiedAfDpStr: String? = null
    private var mUnifiedDeepLinkValueStr: String? = null
    private var mUnifiedAfAdStr: String? = null
    private var mUnifiedAfAdSetStr: String? = null
    private var mUnifiedCampaignStr: String? = null

    /**
     * Start time until the first deep-link callback, then the elapsed milliseconds; reset to 0
     * after a delivery, so later deliveries report 0.
     */
    private var mUnifiedDeepLinkRequestTs: Long = 0


    /**
     * All SDK setup runs here when the service is constructed, so the interface's init(context) is
     * left empty.
     */
    init {
        try {
            val appsflyer_key = CDApplication.appContext.resources.getString(R.string.appsflyer_key)

            val afIdentifier = AppsFlyerLib.getInstance()

            // 注册全局 OnUnifiedDeepLinkListener
            mUnifiedDeepLinkRequestTs = System.currentTimeMillis()
            // Each field read below is wrapped separately, so one failing read leaves only that
            // field null and keeps the others.
            afIdentifier.subscribeForDeepLink { result ->
                if (mUnifiedDeepLinkRequestTs != 0L) mUnifiedDeepLinkRequestTs =
                    System.currentTimeMillis() - mUnifiedDeepLinkRequestTs
                // A NOT_FOUND or ERROR status goes to the else branch.
                if (result.status == DeepLinkResult.Status.FOUND && result.deepLink != null) {
                    val deepLink = result.deepLink

                    mUnifiedDeepLinkRawStr = try {
                        deepLink.toString()
                    } catch (e: Exception) {
                        null
                    }

                    // getStringValue may return null for an absent key, unlike the conversion
                    // path, which stores "".
                    mUnifiedAfDpStr = try {
                        deepLink.getStringValue("af_dp")
                    } catch (e: Exception) {
                        null
                    }

                    mUnifiedDeepLinkValueStr = try {
                        deepLink.deepLinkValue
                    } catch (e: Exception) {
                        null
                    }

                    mUnifiedAfAdStr = try {
                        deepLink.getStringValue("af_ad")
                    } catch (e: Exception) {
                        null
                    }

                    mUnifiedAfAdSetStr = try {
                        deepLink.getStringValue("af_adset")
                    } catch (e: Exception) {
                        null
                    }

                    mUnifiedCampaignStr = try {
                        deepLink.getStringValue("campaign")
                    } catch (e: Exception) {
                        null
                    }

                    // Delivers at once if a unified listener is already set; otherwise the values
                    // wait for setOnUnifiedDeepLinkListener.
                    tryNotifyOnUnifiedDeepLinkListener()
                } else {
                    // With the raw string cleared the notify call cannot deliver, so this branch
                    // only drops stale values.
                    resetUDLData()
                    tryNotifyOnUnifiedDeepLinkListener()
                }
            }

            var afConversionListener: AppsFlyerConversionListener? = null
            // Conversion data is requested only on a first install run; otherwise a null listener
            // is passed to the SDK init.
            if (CDConfigs.isFirstInstallRun) {
                mAttributionRequestTs = System.currentTimeMillis()
                afConversionListener = object : AppsFlyerConversionListener {

                    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                        mAttributionRequestTs =
                            System.currentTimeMillis() - mAttributionRequestTs
                        // A null map clears the fields, so the notify call below delivers nothing
                        // and any pending listener stays set.
                        if (conversionData == null) {
                            resetDeepLinkData()
                            tryNotifyOnDeepLinkListener()
                            return
                        }
                        // A missing key becomes "" and an exception becomes null, so "" means
                        // absent and null means unreadable.
                        mAppsflyerAfDpStr = try {
                            conversionData["af_dp"]?.toString() ?: ""
                        } catch (e: Exception) {
                            null
                        }
                        mAppsflyerDeepLinkValueStr = try {
                            conversionData["deep_link_value"]?.toString() ?: ""
                        } catch (e: Exception) {
                            null
                        }
                        mAppsflyerAfAdStr = try {
                            conversionData["af_ad"]?.toString() ?: ""
                        } catch (e: Exception) {
                            null
                        }
                        mAppsflyerAfAdSetStr = try {
                            conversionData["af_adset"]?.toString() ?: ""
                        } catch (e: Exception) {
                            null
                        }
                        mAppsflyerCampaignStr = try {
                            conversionData["campaign"]?.toString() ?: ""
                        } catch (e: Exception) {
                            null
                        }

                        // Serialising the whole map is what gives tryNotifyOnDeepLinkListener a
                        // non-blank value and so allows a delivery.
                        mAppsflyerReferStr = try {
                            Gson().toJson(conversionData)
                        } catch (e: Exception) {
                            null
                        }

                        tryNotifyOnDeepLinkListener()
                    }

                    // A failure clears the stored data, so the listener is not called; it stays
                    // set until data arrives.
                    override fun onConversionDataFail(errorMessage: String?) {
                        mAttributionRequestTs =
                            System.currentTimeMillis() - mAttributionRequestTs
                        resetDeepLinkData()
                        tryNotifyOnDeepLinkListener()
                    }

                    // Only install conversion results are used; re-engagement attribution
                    // callbacks do nothing.
                    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {}

                    override fun onAttributionFailure(errorMessage: String?) {}
                }
            } else {
                mAttributionRequestTs = 0
            }
            // The key comes from string resources; the conversion listener may be null here.
            afIdentifier.init(
                appsflyer_key,
                afConversionListener,
                CDApplication.appContext
            )
            // The customer user ID is set between init and start.
            afIdentifier.setCustomerUserId(CDComponent.getInstance().androidId)
            afIdentifier.start(CDApplication.appContext)
            // The UID may be blank right after start; checkAppsflyerUID then polls for it.
            CDConfigs.appsflyerUID =
                afIdentifier.getAppsFlyerUID(CDApplication.appContext)

            checkAppsflyerUID()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 如果当前没有Appsflyer的UID, 则循环查询 6 次(每次都间隔5秒, 最长30秒)
     */
    private fun checkAppsflyerUID() {
        // If the UID is already present, nothing is launched.
        val current = CDConfigs.appsflyerUID
        if (current.isNullOrBlank()) {
            CoroutineUtil.globalIOCoroutineScope.launch {
                // Up to 6 tries 5000 ms apart, so at most about 30 s; the first non-blank UID is
                // stored and ends the loop.
                for (i in 0 until 6) {
                    delay(5000)
                    val afIdentifier = AppsFlyerLib.getInstance()
                    val queryUID =
                        afIdentifier.getAppsFlyerUID(CDApplication.appContext)
                    if (!queryUID.isNullOrBlank()) {
                        CDConfigs.appsflyerUID = queryUID
                        break
                    }
                }
            }
        }
    }

    /**
     * Left empty; setup happens in the init block.
     */
    override fun init(context: Context) {
    }

    /**
     * Logs a standard content-view event with the book ID as content ID; there is no flag check.
     */
    override fun reportContentView(bookId: String) {
        try {
            val map = HashMap<String, Any>().apply {
                put(AFInAppEventParameterName.CONTENT_ID, bookId)
            }
            AppsFlyerLib.getInstance().logEvent(
                CDApplication.appContext,
                AFInAppEventType.CONTENT_VIEW,
                map
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun reportEvent(
        eventName: String,
        paramsMap: Map<String, String>,
        flag: Int
    ) {
        // The event is sent only when bit 0x10 is set. Infix and binds tighter than ==, so flag
        // 0x11 gives 0x10 and is sent, while 0x01 gives 0 and is skipped.
        val PACK_ID = 0x00000010 // 埋点 AppsFlyer
        if (flag and PACK_ID == PACK_ID) {
            try {
                val map = HashMap<String, Any>()
                // Copies the String values into a Map<String, Any>, the type logEvent takes.
                for (next in paramsMap) {
                    try {
                        map[next.key] = next.value
                    } catch (ignored: Exception) {
                    }
                }
                AppsFlyerLib.getInstance().logEvent(
                    CDApplication.appContext,
                    eventName,
                    map
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun reportThirdChannel() {
    }

    /**
     * Passing the listener straight to the notify method lets data that arrived earlier be
     * delivered at once.
     */
    override fun setOnDeepLinkListener(listener: OnAppsflyerDeepLinkListener?) {
        mOnAppsflyerDeepLinkListener = listener
        tryNotifyOnDeepLinkListener()
    }

    /**
     * Same handshake for unified deep links; here the listener is kept after a delivery.
     */
    override fun setOnUnifiedDeepLinkListener(listener: OnAppsflyerUnifiedDeepLinkListener?) {
        mOnUnifiedDeepLinkListener = listener
        tryNotifyOnUnifiedDeepLinkListener()
    }

    override fun rechargeSuccess(price: String, bookId: String, googleOrderId: String, cdOrderId: String, flag: Int) {
        val PACK_ID = 0x00000010 // 埋点 AppsFlyer
        // Same 0x10 bit gate as reportEvent.
        if (flag and PACK_ID == PACK_ID) {
            var fPrice = 0.0

            try {
                // "4.99" becomes 4.99; unparsable text such as "abc" prints a stack trace and
                // reports revenue 0.0.
                fPrice = try {
                    price.toDouble()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    0.0
                }

                val map = HashMap<String, Any>().apply {
                    put(
                        AFInAppEventParameterName.REVENUE, fPrice
                    ) //上文中的 Price 正是 double
                    // The currency is always sent as USD, whatever the price string holds.
                    put(AFInAppEventParameterName.CURRENCY, "USD")
                    put(
                        AFInAppEventParameterName.CONTENT_ID, bookId
                    ) //上文中的ContentId正是 String 类型
                    put(
                        AFInAppEventParameterName.CUSTOMER_USER_ID,
                        CDComponent.getInstance().userId
                    )
                    //内购的订单ID
                    put("af_order_id", googleOrderId)
                    // Both order IDs go out as custom parameters next to the standard purchase
                    // fields.
                    put("cd_order_id", cdOrderId)
                }

                AppsFlyerLib.getInstance()
                    .logEvent(
                        CDApplication.appContext, AFInAppEventType.PURCHASE, map)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Google Play purchases are not reported here.
     */
    override fun googlePlayPurchase(isSubscribe: Boolean, price: String, sku: String, receiptOriginalJson: String, receiptSignature: String, purchaseToken: String, purchaseTime: Long) {
    }

    /**
     * Unlike rechargeSuccess there is no flag gate; the price is parsed the same way, with 0.0
     * when parsing fails.
     */
    override fun reportAddToCart(bookId: String, price: String) {
        var fPrice = 0.0

        try {
            fPrice = try {
                price.toDouble()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                0.0
            }

            val map = HashMap<String, Any>().apply {
                put(
                    AFInAppEventParameterName.PRICE, fPrice
                ) //上文中的 Price 正是 double
                put(AFInAppEventParameterName.CURRENCY, "USD")
                put(
                    AFInAppEventParameterName.CONTENT_ID, bookId
                ) //上文中的ContentId正是 String 类型
            }

            AppsFlyerLib.getInstance()
                .logEvent(
                    CDApplication.appContext, "af_add_to_cart", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Clearing the refer string here is what keeps tryNotifyOnDeepLinkListener from delivering.
     */
    private fun resetDeepLinkData() {
        mAppsflyerReferStr = null
        mAppsflyerAfDpStr = null
        mAppsflyerDeepLinkValueStr = null
        mAppsflyerAfAdStr = null
        mAppsflyerAfAdSetStr = null
        mAppsflyerCampaignStr = null
    }

    private fun resetUDLData() {
        mUnifiedDeepLinkRawStr = null
        mUnifiedAfDpStr = null
        mUnifiedDeepLinkValueStr = null
        mUnifiedAfAdStr = null
        mUnifiedAfAdSetStr = null
        mUnifiedCampaignStr = null
    }

    /**
     * Synchronized on the instance, so the SDK callbacks and the listener setters cannot run
     * delivery at the same time.
     */
    @Synchronized
    private fun tryNotifyOnDeepLinkListener() {
        if (mOnAppsflyerDeepLinkListener != null && !mAppsflyerReferStr.isNullOrBlank()) {
            mOnAppsflyerDeepLinkListener?.onDeepLinkReceived(
                mAppsflyerReferStr,
                mAppsflyerAfDpStr,
                mAppsflyerDeepLinkValueStr,
                mAppsflyerAfAdStr,
                mAppsflyerAfAdSetStr,
                mAppsflyerCampaignStr,
                mAttributionRequestTs
            )
            // Clearing the data and the listener makes each conversion result go to at most one
            // listener, only once.
            resetDeepLinkData()
            mOnAppsflyerDeepLinkListener = null
        }
    }

    @Synchronized
    private fun tryNotifyOnUnifiedDeepLinkListener() {
        // An empty or blank raw link string is treated as no deep link.
        if (mOnUnifiedDeepLinkListener != null && !mUnifiedDeepLinkRawStr.isNullOrBlank()) {
            mOnUnifiedDeepLinkListener?.onUnifiedDeepLinkReceived(
                mUnifiedDeepLinkRawStr,
                mUnifiedAfDpStr,
                mUnifiedDeepLinkValueStr,
                mUnifiedAfAdStr,
                mUnifiedAfAdSetStr,
                mUnifiedCampaignStr,
                mUnifiedDeepLinkRequestTs
            )
            resetUDLData()

            // Zeroing it stops later callbacks from computing an elapsed time, since they subtract
            // only while the value is non-zero.
            mUnifiedDeepLinkRequestTs = 0
        }
    }
}
