/*
 * Builds the coin shop request parameters from two config values, a fixed paymt value and the
 * optional page source and book ID, then runs fetchCoinShopPage inside
 * ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.model.CoinShopPage
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.coinShopPageBlock(pageSource: String?, bookId: String?) = ReaderHttpRequest.httpExecute {
    val map = HashMap<String, Any?>()
    map["productId"] = CDConfigs.payMerchandiseId
    map["paymt"] = "4"
    map["configVer"] = CDConfigs.payRechargeItemConfigVersion

    // Optional parameters are only sent when present
    if (!pageSource.isNullOrEmpty()) {
        map["pageSource"] = pageSource
    }
    // Unlike pageSource, a whitespace-only bookId is dropped.
    if (!bookId.isNullOrBlank()) {
        map["bookId"] = bookId
    }

    return@httpExecute fetchCoinShopPage(map)
}
