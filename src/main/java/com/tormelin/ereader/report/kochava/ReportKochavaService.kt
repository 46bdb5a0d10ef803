/*
 * Reports app events to the Kochava tracker and hands the install attribution to a deep-link
 * listener. The init block starts the tracker and, on the first install run only, requests the
 * install attribution. The attribution JSON and the listener can arrive in either order, and
 * whichever comes second triggers one delivery, after which both are cleared. Google Play
 * purchases become subscribe or purchase events, and generic events pass only when their platform
 * mask has bit 8 set.
 */
package com.tormelin.ereader.report.kochava

import android.content.Context
import com.tormelin.app.ereader.R
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.report.base.thirdservice.IReportKochavaService
import com.tormelin.ereader.report.base.thirdservice.OnKochavaDeepLinkListener
import com.didi.drouter.annotation.Service
import com.kochava.tracker.Tracker
import com.kochava.tracker.events.Event
import com.kochava.tracker.events.EventType
import com.kochava.tracker.events.Events
import com.kochava.tracker.log.LogLevel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

@Service(cache = 2, function = [IReportKochavaService::class])
class ReportKochavaService : IReportKochavaService {
    private var mKochavaAttributionJson: JSONObject? = null
    /**
     * Holds the request start time until the attribution callback replaces it with the elapsed
     * time. For example, a start at 1000 ms and a callback at 1350 ms leaves 350.
     */
    private var mAttributionRequestTs: Long = 0
    private var mOnKochavaDeepLinkListener: OnKochavaDeepLinkListener? = null

    init {
        try {
            val guidStr =
                CDApplication.CONTEXT.resources.getString(R.string.kochava_app_guid)
            val tracker = Tracker.getInstance()
            tracker.registerIdentityLink("UniqueCdReaderId", CDComponent.getInstance().androidId)
            tracker.setLogLevel(LogLevel.INFO)
            tracker.startWithAppGuid(CDApplication.CONTEXT, guidStr)
            // Attribution is requested only on the first install run, so on later runs no deep
            // link is ever delivered.
            if (CDConfigs.isFirstInstallRun) {
                mAttributionRequestTs = System.currentTimeMillis()
                tracker.retrieveInstallAttribution { attribution ->
                    mKochavaAttributionJson = attribution.raw
                    mAttributionRequestTs = System.currentTimeMillis() - mAttributionRequestTs
                    tryNotifyOnDeepLinkListener()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Synchronized because it is entered both from the attribution callback and from
     * setOnDeepLinkListener. Clearing both fields afterwards means a stored JSON reaches a
     * listener at most once.
     */
    @Synchronized
    private fun tryNotifyOnDeepLinkListener() {
        val listener = mOnKochavaDeepLinkListener
        val json = mKochavaAttributionJson
        if (listener == null || json == null) {
            return
        }

        if (null != mOnKochavaDeepLinkListener) {
            mOnKochavaDeepLinkListener!!.onDeepLinkReceived(json, mAttributionRequestTs)
        }
        mKochavaAttributionJson = null
        mOnKochavaDeepLinkListener = null
    }

    /**
     * A listener set after the attribution has arrived is notified at once. Passing null only
     * clears the listener, and any stored JSON stays pending.
     */
    override fun setOnDeepLinkListener(l: OnKochavaDeepLinkListener?) {
        mOnKochavaDeepLinkListener = l
        tryNotifyOnDeepLinkListener()
    }

    override fun init(context: Context) {
    }

    override fun rechargeSuccess(price: String, bookId: String, googleOrderId: String, cdOrderId: String, flag: Int) {
    }

    override fun googlePlayPurchase(
        isSubscription: Boolean,
        price: String,
        productID: String,
        orderIdKeyName: String,
        orderId: String,
        purchaseToken: String,
        timestamp: Long
    ) {
        // A price that does not parse is still reported, with 0.0.
        var priceData: Double
        try {
            priceData = price.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            priceData = 0.0
        }
        try {
            if (isSubscription) {
                val user = UserManager.getUser()
                // With no logged-in user, the subscriber link and the event user id are both "0".
                val user_id = user?.userId?.toString() ?: "0"
                val tracker = Tracker.getInstance()
                tracker.registerIdentityLink("Subscriber ID", user_id)
                Event.buildWithEventType(EventType.SUBSCRIBE)
                    .setPrice(priceData)
                    .setCurrency("usd")
                    .setName(productID)
                    .setUserId(user_id)
                    .setGooglePlayReceipt(orderIdKeyName, orderId)
                    .send()
            } else {
                Event.buildWithEventType(EventType.PURCHASE)
                    .setPrice(priceData)
                    .setName(productID)
                    .setCurrency("usd")
                    .setGooglePlayReceipt(orderIdKeyName, orderId)
                    .send()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clickRechargeItem(productID: String?) {
    }

    override fun reportEvent(key: String, params: Map<String, String>, platform: Int) {
        // Platform is a bit mask, so 9 (8 or 1) is reported here and 1 is not.
        if ((platform and 8) != 8) {
            return
        }
        try {
            // With no parameters, the event is sent by name alone instead of through a builder.
            if (params.isEmpty()) {
                Events.getInstance().send(key)
            } else {
                val eventBuilder = Event.buildWithEventName(key)
                for (entry in params.entries) {
                    // A parameter the builder rejects is dropped, and the remaining parameters and
                    // the event are still sent.
                    try {
                        eventBuilder.setCustomStringValue(entry.key, entry.value)
                    } catch (ignore: Exception) {
                    }
                }
                eventBuilder.send()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun reportThirdChannel() {
        // 经常初始化后本地无用户信息
        CoroutineUtil.mainCoroutineScope().launch {
            // The user is re-read once after one second. If it is still missing, the "User ID"
            // link is registered as "0".
            var userId: Long = UserManager.getUser()?.userId?:0
            if (userId == 0L) {
                delay(1000)
                userId = UserManager.getUser()?.userId?:0
            }
            val tracker = Tracker.getInstance()
            tracker.registerIdentityLink("User ID", userId.toString())
            tracker.registerIdentityLink("Login", UserManager.guid)
            tracker.registerIdentityLink("deviceId", UserManager.androidId)
        }
    }

}
