/*
 * Defines the contract for each third-party reporting service: setup, channel reporting, generic
 * events, recharge success and Google Play purchases. The companion holds bit flags and shared
 * event names. Callers combine flags with `or` to choose which services should act on a call, and
 * an implementation such as the Facebook reporter returns early when its own bit is missing.
 */
package com.tormelin.ereader.report.base.thirdservice

import android.content.Context

interface IReportThirdService {
    companion object {
        /**
         * Each flag is a distinct power of two, so combined flags never overlap; for example, `4
         * or 2` gives 6, which enables Firebase and Facebook only.
         */
        const val FLAG_FIREBASE_REPORT_ENABLE = 4
        const val FLAG_FACEBOOK_REPORT_ENABLE = 2
        const val FLAG_KOCHAVA_REPORT_ENABLE = 8
        const val FLAG_APPSFLYER_REPORT_ENABLE = 16

        const val EVENT_KEY_OPEN_READING_PAGE = "OpenReadingPage"
        const val EVENT_KEY_CHAPTER_COUNT_SIX = "ChapterCountSix"
        const val EVENT_KEY_ADD_TO_BOOKSHELF = "AddToBookshelf"
        const val EVENT_KEY_CLICK_NEW_RECHARGE_ITEM = "ClickNewRechargeItem"
        const val EVENT_KEY_LAUNCH = "Launch"
        const val EVENT_KEY_COMMENT = "Comment"
        const val EVENT_KEY_BUY_ONE_CHAPTER = "BuyOneChapter"
    }

    fun init(context: Context)

    fun reportThirdChannel()

    /**
     * By default the parameter map is empty and the flag is `4 or 2 or 8 or 16` = 30, which
     * enables all four services.
     */
    fun reportEvent(
        eventName: String,
        paramsMap: Map<String, String> = HashMap(),
        flag: Int = FLAG_FIREBASE_REPORT_ENABLE or FLAG_FACEBOOK_REPORT_ENABLE or FLAG_KOCHAVA_REPORT_ENABLE or FLAG_APPSFLYER_REPORT_ENABLE
    )

    fun rechargeSuccess(
        price: String,
        bookId: String,
        googleOrderId: String,
        cdOrderId: String,
        flag: Int = FLAG_FIREBASE_REPORT_ENABLE or FLAG_FACEBOOK_REPORT_ENABLE or FLAG_KOCHAVA_REPORT_ENABLE or FLAG_APPSFLYER_REPORT_ENABLE
    )

    fun googlePlayPurchase(
        isSubscribe: Boolean,
        price: String,
        sku: String,
        receiptOriginalJson: String,
        receiptSignature: String,
        purchaseToken: String,
        purchaseTime: Long
    )
}
