/*
 * Queries the user's owned purchases from the billing client, first one-time products and then
 * subscriptions. Each result is handed to the matching BillingManager handler.
 */
package com.tormelin.component.pay.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

/**
 * 查询用户所有有效的购买记录
 * 分别查询 一次性商品和 订阅商品
 */
private suspend fun PurchaseQueryLambda.invoke() {
    val inParams = QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.INAPP)
        .build()

    val inResult: PurchasesResult = manager.billingClient.queryPurchasesAsync(inParams)
    // The in-app result is fully processed before the subscription query starts, because each
    // suspending call completes before the next line runs.
    manager.processInAppResult(inResult)

    // 查询当前有效订阅订单（可能多条）
    val subParams = QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.SUBS)
        .build()
    val subResult: PurchasesResult = manager.billingClient.queryPurchasesAsync(subParams)
    manager.processSubsResult(subResult)
}

private data class PurchaseQueryLambda(
    val manager: BillingManager
)
