/*
 * Builds the recharge detainment request from the shop item, price, coupon and optional page, book
 * and activity IDs, then runs fetchRechargeDetainment inside ReaderHttpRequest.httpExecute and
 * returns its RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RechargeDetainmentInfo
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.rechargeDetainmentBlock(
    couponId: String?,
    shopItemId: String?,
    price: String?,
    pageSource: String?,
    bookId: String?,
    activityId: String?
): RequestResult<RechargeDetainmentInfo> = ReaderHttpRequest.httpExecute {
    // A missing coupon is sent as "0"
    val couponId = if (couponId.isNullOrBlank()) {
        "0"
    } else {
        couponId
    }

    val map = HashMap<String, Any?>()
    // shopItemId and money are put in even when they are null.
    map["shopItemId"] = shopItemId
    map["money"] = price
    map["couponId"] = couponId
    if (!pageSource.isNullOrEmpty()) {
        map["pageSource"] = pageSource
    }
    if (!bookId.isNullOrBlank()) {
        map["bookId"] = bookId
    }
    // Like pageSource, a whitespace-only activityId is kept.
    if (!activityId.isNullOrEmpty()) {
        map["activityId"] = activityId
    }

    return@httpExecute fetchRechargeDetainment(map)
}
