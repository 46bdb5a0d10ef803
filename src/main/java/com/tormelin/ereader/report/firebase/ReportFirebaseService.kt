/*
 * Sends events and recharges to Firebase Analytics only when the caller's flag carries the
 * Firebase bit; init, reportThirdChannel and googlePlayPurchase do nothing here. The analytics
 * instance is created on first use from the application context. Exceptions from logging are
 * printed and not rethrown, so a reporting failure never reaches the caller.
 */
package com.tormelin.ereader.report.firebase

import android.content.Context
import android.os.Bundle
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.report.base.thirdservice.IReportFirebaseService
import com.tormelin.ereader.report.base.thirdservice.IReportThirdService
import com.didi.drouter.annotation.Service
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase Analytics: events whose flag has the Firebase bit are logged with their parameters; a
 * recharge is logged as a purchase in USD.
 */
@Service(function = [IReportFirebaseService::class], cache = 2)
class ReportFirebaseService : IReportFirebaseService {

    private val analytics by lazy { FirebaseAnalytics.getInstance(CDApplication.appContext) }

    override fun init(context: Context) {
    }

    override fun reportThirdChannel() {
    }

    override fun reportEvent(eventName: String, paramsMap: Map<String, String>, flag: Int) {
        // Every bit of FLAG_FIREBASE_REPORT_ENABLE must be set in flag, and other bits are
        // ignored: a flag with that bit plus others passes, while a flag without it returns here.
        if ((flag and IReportThirdService.FLAG_FIREBASE_REPORT_ENABLE) != IReportThirdService.FLAG_FIREBASE_REPORT_ENABLE) return
        try {
            // Each parameter is put as a string, so numeric values reach Firebase as text.
            analytics.logEvent(eventName, Bundle().apply { paramsMap.forEach { (k, v) -> putString(k, v) } })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun rechargeSuccess(price: String, bookId: String, googleOrderId: String, cdOrderId: String, flag: Int) {
        if ((flag and IReportThirdService.FLAG_FIREBASE_REPORT_ENABLE) != IReportThirdService.FLAG_FIREBASE_REPORT_ENABLE) return
        try {
            analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, Bundle().apply {
                // A price that doesn't parse as a number, e.g. "$4.99", is logged as 0.0 instead
                // of failing; the currency below is fixed to USD.
                putDouble(FirebaseAnalytics.Param.VALUE, price.toDoubleOrNull() ?: 0.0)
                putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                putString(FirebaseAnalytics.Param.ITEM_ID, bookId)
                // The Google order id becomes the transaction id; cdOrderId is not logged.
                putString(FirebaseAnalytics.Param.TRANSACTION_ID, googleOrderId)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun googlePlayPurchase(
        isSubscribe: Boolean, price: String, sku: String, receiptOriginalJson: String,
        receiptSignature: String, purchaseToken: String, purchaseTime: Long
    ) {
    }
}
