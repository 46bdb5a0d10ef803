/*
 * Fans app events out to up to four analytics services that init resolves through CDRouter. init
 * must run first: until then every service is null and each report call does nothing. Each service
 * call sits in its own try, so a missing or throwing service never stops the others or reaches the
 * caller. Broad methods reach all four in a fixed order (Facebook, Firebase, Kochava, AppsFlyer).
 * Some fixed events go only to Facebook and Firebase, and two helpers go only to AppsFlyer.
 */
package com.tormelin.ereader.report.base

import android.content.Context
import com.tormelin.component.router.CDRouter
import com.tormelin.ereader.report.base.thirdservice.IReportAppsflyerService
import com.tormelin.ereader.report.base.thirdservice.IReportFacebookService
import com.tormelin.ereader.report.base.thirdservice.IReportFirebaseService
import com.tormelin.ereader.report.base.thirdservice.IReportKochavaService

object ReportManager {

    /**
     * Private setters mean only init assigns these fields, and a null service turns its calls into
     * no-ops.
     */
    var kochavaService: IReportKochavaService? = null
        private set

    var appsflyerService: IReportAppsflyerService? = null
        private set

    var firebaseService: IReportFirebaseService? = null
        private set

    var facebookService: IReportFacebookService? = null
        private set

    /**
     * Each lookup has its own try. If the Kochava lookup throws, that field keeps its previous
     * value (null on a first call) while the other three are still resolved. Exceptions are
     * printed, not rethrown.
     */
    fun init(context: Context) {
        try {
            facebookService = CDRouter.invokeRouterService(IReportFacebookService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            firebaseService = CDRouter.invokeRouterService(IReportFirebaseService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            kochavaService = CDRouter.invokeRouterService(IReportKochavaService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            appsflyerService = CDRouter.invokeRouterService(IReportAppsflyerService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reaches only the Facebook service and passes 2 as a fifth argument that rechargeSuccess
     * below omits; any error is swallowed.
     */
    fun rechargeSuccessToFacebook(
        price: String,
        bookId: String = "",
        googleOrderId: String = "",
        cdOrderId: String = ""
    ) {
        //只上报给Facebook
        try {
            facebookService?.rechargeSuccess(
                price,
                bookId,
                googleOrderId,
                cdOrderId,
                2
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * Reports one recharge to all four services. A Throwable from one is caught on its own, so the
     * later services still run.
     */
    fun rechargeSuccess(
        price: String = "",
        bookId: String = "",
        googleOrderId: String = "",
        cdOrderId: String = ""
    ) {
        try {
            facebookService?.rechargeSuccess(
                price,
                bookId,
                googleOrderId,
                cdOrderId
            )
        } catch (e: Throwable) {
        }
        try {
            firebaseService?.rechargeSuccess(
                price,
                bookId,
                googleOrderId,
                cdOrderId
            )
        } catch (e: Throwable) {
        }
        try {
            kochavaService?.rechargeSuccess(
                price,
                bookId,
                googleOrderId,
                cdOrderId
            )
        } catch (e: Throwable) {
        }
        try {
            appsflyerService?.rechargeSuccess(
                price,
                bookId,
                googleOrderId,
                cdOrderId
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * Passes the purchase and its receipt fields unchanged to the four services, in the same order
     * and with the same isolation as rechargeSuccess.
     */
    fun googlePlayPurchase(
        isSubscribe: Boolean, price: String, sku: String,
        receiptOriginalJson: String, receiptSignature: String, purchaseToken: String,
        purchaseTime: Long
    ) {
        try {
            facebookService?.googlePlayPurchase(
                isSubscribe,
                price,
                sku,
                receiptOriginalJson,
                receiptSignature,
                purchaseToken,
                purchaseTime
            )
        } catch (e: Throwable) {
        }
        try {
            firebaseService?.googlePlayPurchase(
                isSubscribe,
                price,
                sku,
                receiptOriginalJson,
                receiptSignature,
                purchaseToken,
                purchaseTime
            )
        } catch (e: Throwable) {
        }
        try {
            kochavaService?.googlePlayPurchase(
                isSubscribe,
                price,
                sku,
                receiptOriginalJson,
                receiptSignature,
                purchaseToken,
                purchaseTime
            )
        } catch (e: Throwable) {
        }
        try {
            appsflyerService?.googlePlayPurchase(
                isSubscribe,
                price,
                sku,
                receiptOriginalJson,
                receiptSignature,
                purchaseToken,
                purchaseTime
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * Sends OpenReadingPage with no params and flag 6 to Facebook and Firebase only, then reports
     * the book to AppsFlyer as a content view; Kochava gets nothing.
     */
    fun openReadingPage(bookId: String = "") {
        try {
            facebookService?.reportEvent("OpenReadingPage", HashMap(), 6)
        } catch (e: Throwable) {
        }
        try {
            firebaseService?.reportEvent("OpenReadingPage", HashMap(), 6)
        } catch (e: Throwable) {
        }
        //上报af的事件
        reportAFContentView(bookId)
    }

    /**
     * Like buyOneChapterSuccess, this bypasses reportEvent, so Kochava and AppsFlyer never see the
     * event.
     */
    fun comment() {
        try {
            facebookService?.reportEvent("Comment", HashMap(), 6)
        } catch (e: Throwable) {
        }
        try {
            firebaseService?.reportEvent("Comment", HashMap(), 6)
        } catch (e: Throwable) {
        }
    }

    fun buyOneChapterSuccess() {
        try {
            facebookService?.reportEvent("BuyOneChapter", HashMap(), 6)
        } catch (e: Throwable) {
        }
        try {
            firebaseService?.reportEvent("BuyOneChapter", HashMap(), 6)
        } catch (e: Throwable) {
        }
    }

    /**
     * The recharge screen's events go, like the fixed events above, to Facebook and Firebase (flag 6).
     */
    fun openRechargePage() = reportEvent("OpenRechargePage", HashMap(), 6)

    /**
     * These go through reportEvent, which calls all four services with flag 6; the price is the
     * single param, so price "4.99" sends {price=4.99}.
     */
    fun clickRechargeItem(price: String) = reportEvent("ClickRechargeItem", hashMapOf("price" to price), 6)

    fun clickRechargeBtn() = reportEvent("ClickRechargeBtn", HashMap(), 6)

    /**
     * Defaults to an empty map and flag 30. The flag is passed through untouched, so how it is
     * treated is up to each service.
     */
    fun reportEvent(
        eventName: String,
        paramsMap: Map<String, String> = HashMap(),
        flag: Int = 30
    ) {
        // Names such as "" or "   " are dropped before any service is called.
        if (eventName.isBlank()) return
        try {
            facebookService?.reportEvent(
                eventName,
                paramsMap,
                flag
            )
        } catch (e: Throwable) {
        }
        try {
            firebaseService?.reportEvent(
                eventName,
                paramsMap,
                flag
            )
        } catch (e: Throwable) {
        }
        try {
            kochavaService?.reportEvent(
                eventName,
                paramsMap,
                flag
            )
        } catch (e: Throwable) {
        }
        try {
            appsflyerService?.reportEvent(
                eventName,
                paramsMap,
                flag
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * Nothing is passed from here; each service reports its own channel id.
     */
    fun reportThirdChannel() {
        //各第三方sdk的上报渠道id
        try {
            facebookService?.reportThirdChannel()
        } catch (e: Throwable) {
        }
        try {
            firebaseService?.reportThirdChannel()
        } catch (e: Throwable) {
        }
        try {
            kochavaService?.reportThirdChannel()
        } catch (e: Throwable) {
        }
        try {
            appsflyerService?.reportThirdChannel()
        } catch (e: Throwable) {
        }
    }

    /**
     * AppsFlyer-only helpers; with default arguments they send empty strings.
     */
    fun reportAFContentView(bookId: String = "") {
        try {
            appsflyerService?.reportContentView(bookId)
        } catch (e: Throwable) {
        }
    }

    fun reportAFAddToCartEvent(bookId: String = "", price: String = "") {
        try {
            appsflyerService?.reportAddToCart(bookId, price)
        } catch (e: Throwable) {
        }
    }
}
