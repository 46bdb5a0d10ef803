/*
 * Sends app events and purchases to the Facebook SDK and fetches deferred deep links. Construction
 * sets up the SDK, activates app event logging and creates the shared logger, then starts a
 * background check that stores the anonymous device id. `reportEvent` and `rechargeSuccess` return
 * early unless the Facebook flag bit is set, and they print SDK exceptions instead of throwing
 * them. `startFetchDeepLink` keeps its listener in a field that is cleared by the callback, by
 * `releaseDeepLink` and on failure, so a listener is dropped after its first result.
 */
package com.tormelin.ereader.report.facebook

import android.content.Context
import android.os.Bundle
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.report.base.thirdservice.IReportFacebookService
import com.tormelin.ereader.report.base.thirdservice.IReportThirdService
import com.tormelin.ereader.report.base.thirdservice.OnFacebookDeepLinkListener
import com.didi.drouter.annotation.Service
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import java.math.BigDecimal
import java.util.Currency
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Service(function = [IReportFacebookService::class], cache = 2)
class ReportFacebookService : IReportFacebookService {

    private var mOnFacebookDeepLinkListener: OnFacebookDeepLinkListener? = null

    /**
     * Stays null if SDK setup throws; every logging call then becomes a silent no-op through the
     * safe call.
     */
    private var mLogger: AppEventsLogger? = null

    /**
     * Runs in the constructor, so the SDK is ready before any override is called; `init(context)`
     * is empty, so setup happens only here.
     */
    init {
        try {
            FacebookSdk.sdkInitialize(CDApplication.appContext)
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            AppEventsLogger.activateApp(CDApplication.instance)
            mLogger = AppEventsLogger.newLogger(CDApplication.appContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Sits outside the try block, so it still runs when SDK setup failed.
        checkAnonymousId()
    }

    override fun init(context: Context) {
    }

    override fun reportThirdChannel() {
    }

    override fun reportEvent(
        eventName: String,
        paramsMap: Map<String, String>,
        flag: Int
    ) {
        // Bit test: with the default flag 30, `30 and 2` is 2 and execution continues; a flag of 4
        // gives 0 and the method returns.
        if ((flag and IReportThirdService.FLAG_FACEBOOK_REPORT_ENABLE) != IReportThirdService.FLAG_FACEBOOK_REPORT_ENABLE) return
        try {
            // An empty map logs the bare event name.
            if (paramsMap.isEmpty()) {
                mLogger?.logEvent(eventName)
            } else {
                val bundle = Bundle()
                for (entry in paramsMap.entries) {
                    // A failing entry is skipped on its own, so the remaining parameters are still
                    // sent.
                    try {
                        bundle.putString(entry.key, entry.value)
                    } catch (_: Exception) {
                    }
                }
                // If no entry was added, the bare name is logged instead of an empty bundle.
                if (bundle.isEmpty) {
                    mLogger?.logEvent(eventName)
                } else {
                    mLogger?.logEvent(eventName, bundle)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun rechargeSuccess(
        price: String,
        bookId: String,
        googleOrderId: String,
        cdOrderId: String,
        flag: Int
    ) {
        if ((flag and IReportThirdService.FLAG_FACEBOOK_REPORT_ENABLE) != IReportThirdService.FLAG_FACEBOOK_REPORT_ENABLE) return

        try {
            // An unparsable price such as "1,99" is logged as 0.0 rather than skipping the
            // purchase.
            val priceNum = try {
                price.toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
                0.0
            }
            // The currency is fixed to USD; bookId and both order ids are not sent to Facebook.
            mLogger?.logPurchase(
                BigDecimal.valueOf(priceNum),
                Currency.getInstance("USD")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun googlePlayPurchase(
        isSubscribe: Boolean,
        price: String,
        sku: String,
        receiptOriginalJson: String,
        receiptSignature: String,
        purchaseToken: String,
        purchaseTime: Long
    ) {

    }

    override fun releaseDeepLink() {
        mOnFacebookDeepLinkListener = null
    }

    override fun startFetchDeepLink(listener: OnFacebookDeepLinkListener) {
        mOnFacebookDeepLinkListener = listener
        try {
            // The start time is captured so the listener receives the fetch duration in
            // milliseconds as `requestTs`.
            val timeStart = System.currentTimeMillis()
            AppLinkData.fetchDeferredAppLinkData(CDApplication.appContext) {
                try {
                    // A null result, meaning no deferred link, is still delivered, as an empty
                    // string.
                    val targetUriStr = it?.targetUri?.toString() ?: ""
                    // The field is read at callback time, so a `releaseDeepLink` call made before
                    // the result arrives suppresses delivery.
                    mOnFacebookDeepLinkListener?.onDeepLinkReceived(
                        targetUriStr,
                        System.currentTimeMillis() - timeStart
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Cleared in `finally` so the listener is released even when it throws.
                    mOnFacebookDeepLinkListener = null
                }
            }
        } catch (e: Exception) {
            // If the fetch cannot be started, the listener is dropped without being called.
            mOnFacebookDeepLinkListener = null
        }
    }

    /**
     * Looks up the anonymous device id only when none is saved yet, on the global IO coroutine
     * scope.
     */
    private fun checkAnonymousId() {
        val saveId = CDConfigs.facebookAnonymousId
        if (saveId.isNullOrBlank()) {
            CoroutineUtil.globalIOCoroutineScope.launch {
                val currentId = AppEventsLogger.getAnonymousAppDeviceGUID(CDApplication.appContext)
                if (!currentId.isNullOrBlank()) {
                    CDConfigs.facebookAnonymousId = currentId
                } else {
                    // Retry up to five times, five seconds apart, until the id is available
                    repeat(5){
                        // With the first lookup, this makes six attempts in total, the last about
                        // 25 seconds after the first. If all fail, nothing is saved and the check
                        // runs again on the next construction.
                        delay(5 * 1000L)
                        val tempCurrentId = AppEventsLogger.getAnonymousAppDeviceGUID(CDApplication.appContext)
                        if (!tempCurrentId.isNullOrBlank()) {
                            CDConfigs.facebookAnonymousId = tempCurrentId
                            // `return@launch` ends the whole coroutine, not just this repeat
                            // iteration, which stops the retries.
                            return@launch
                        }
                    }
                }
            }
        }
    }
}
