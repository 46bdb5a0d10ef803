/*
 * Starts one Google Play purchase for a PayRequestItem. It splits the item id into a base product
 * id and an optional offer id, then queries that product's details. It records a LocalPurchaseItem
 * in owner.pendingItems under orderResult.parameter. It builds billing flow params, and for
 * subscriptions these include an offer token and, when one exists, a reference to an owned
 * subscription of the same product to replace. It then launches the flow on the activity and calls
 * owner.notifyPending on the IO dispatcher; any failure before that goes to owner.callback.onError
 * and ends run early.
 */
package com.tormelin.component.pay.google

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.tormelin.component.pay.base.model.LocalPurchaseItem
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayRequestItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each instance serves one purchase attempt; all working state lives in locals of run.
 */
internal class PurchaseFlowCoroutine(
    private val item: PayRequestItem,
    private val owner: BillingManager,
    private val orderResult: PayCreateOrderResult,
    private val activity: Activity
) {
    suspend fun run() {
        try {
            // The type chosen here is used for the details query and also decides which branch
            // builds ProductDetailsParams.
            val productType = if (item.isSubscription) {
                BillingClient.ProductType.SUBS
            } else {
                BillingClient.ProductType.INAPP
            }
            var baseProductId = item.itemId
            var requestedOfferId = ""
            // An id such as "gold:promo" gives baseProductId "gold" and requestedOfferId "promo".
            // With "a:b:c" only "a" and "b" are used, and "a:" gives an empty offer id. Without a
            // colon the offer id stays empty.
            if (baseProductId.contains(":")) {
                try {
                    val split = baseProductId.split(":", ignoreCase = false, limit = 0)
                    baseProductId = split[0]
                    requestedOfferId = split[1]
                } catch (e: Exception) {
                    baseProductId = item.itemId
                    requestedOfferId = ""
                }
            }

            // Only the base id is queried, because the offer part is resolved later from the
            // returned subscription offers.
            val params =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        listOf(
                            Product.newBuilder()
                                .setProductId(baseProductId)
                                .setProductType(productType)
                                .build()
                        )
                    )
                    .build()

            // leverage queryProductDetails Kotlin extension function
            val productDetailsResult = withContext(Dispatchers.IO) {
                // Only the query switches to the IO dispatcher; the rest of run continues in the
                // caller's context.
                owner.billingClient.queryProductDetails(params)
            }

            // errorCode is replaced only on a non-OK response. An OK answer with an empty list, or
            // with no matching id, is therefore reported as 1006.
            var errorCode = 1006
            var errorMessage = ""
            var productDetails: ProductDetails? = null
            if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (productDetailsResult.productDetailsList.orEmpty().isNotEmpty()) {
                    // The returned list is matched on productId; if no entry equals baseProductId,
                    // productDetails stays null.
                    productDetails = productDetailsResult.productDetailsList?.firstOrNull {
                        it.productId == baseProductId
                    }
                } else {
                    errorMessage = productDetailsResult.billingResult.debugMessage
                }
            } else {
                errorCode = productDetailsResult.billingResult.responseCode
                errorMessage = productDetailsResult.billingResult.debugMessage
            }
            if (productDetails == null) {
                owner.callback?.onError(errorCode, errorMessage)
                return
            }

            val purchaseItem = LocalPurchaseItem(
                productType,
                item.itemId,
                item.realCurrency,
                item.price,
                orderResult.parameter,
                orderResult.jumpUrl
            )
            owner.pendingItems[orderResult.parameter] = purchaseItem

            val productParam: ProductDetailsParams
            // Non-null only in the subscription branch, when Play reports an owned subscription of
            // the same base product; it drives both the replacement params and the update params.
            var stockAnyOldPurchase: Purchase? = null

            // In-app purchases need only the product details and no offer token.
            if (productType == BillingClient.ProductType.INAPP) {
                productParam = ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails) // in-app
                    .build()
            } else {
                // Reaching here means the details query was OK and matched, so this error carries
                // code 1006 and an empty message.
                if (productDetails.subscriptionOfferDetails.isNullOrEmpty()) {
                    owner.callback?.onError(errorCode, errorMessage)
                    return
                }

                // Offer choice is left to owner, given the offer list, the requested offer id
                // (possibly empty) and item.isOfferPrice. A null offer or a blank token aborts
                // before anything is launched.
                val selectedOffer = owner.selectSubscriptionOffer(
                    productDetails.subscriptionOfferDetails!!,
                    requestedOfferId,
                    item.isOfferPrice
                )
                val selectedOfferToken = selectedOffer?.offerToken ?: ""
                if (selectedOfferToken.isBlank()) {
                    owner.callback?.onError(
                        errorCode,
                        "没有匹配到Google订阅方案: itemId=${item.itemId}, " +
                                "useGoogleOfferPrice=${item.isOfferPrice}, billingMsg=${errorMessage}"
                    )
                    return
                }

                // 查询已有订阅，若存在则使用替换参数发起订阅更新/降档
                val purchasesResult = owner.billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                )
                val activePurchases = purchasesResult.purchasesList
                // A non-OK or empty purchase query is treated as having no old subscription.
                // Otherwise the last purchase listing baseProductId is taken, so subscriptions to
                // other products are never replaced.
                if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                    activePurchases.isNotEmpty()
                ) {
                    // 尽量定位当前要升级/降档到的旧订阅（通过 productId 简单匹配，取最后一个匹配项）
                    stockAnyOldPurchase =
                        activePurchases.lastOrNull { purchase ->
                            purchase.products.any { p -> baseProductId == p }
                        }
                }

                // Each subscription flow must carry the selected offer token.
                val builder = ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(selectedOfferToken) // 订阅必须设置 offerToken

                // 若已有旧订阅，设置替换参数
                if (stockAnyOldPurchase != null) {
                    // This is the first product on the old purchase, which can differ from
                    // baseProductId if that purchase lists several products.
                    val oldProductId = stockAnyOldPurchase.products.firstOrNull()
                    if (!oldProductId.isNullOrEmpty()) {
                        builder.setSubscriptionProductReplacementParams(
                            ProductDetailsParams.SubscriptionProductReplacementParams
                                .newBuilder()
                                .setOldProductId(oldProductId)
                                .setReplacementMode(5)
                                .build()
                        )
                    }
                }
                productParam = builder.build()
            }

            // The profile id is always orderResult.parameter; the account id is chosen below.
            val paramBuilder = BillingFlowParams.newBuilder()
                .setObfuscatedProfileId(orderResult.parameter)
                .setProductDetailsParamsList(listOf(productParam))
            if (productType == BillingClient.ProductType.SUBS) {
                if (stockAnyOldPurchase != null && stockAnyOldPurchase.isAcknowledged) {
                    val oldAccountId = stockAnyOldPurchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                    paramBuilder.setObfuscatedAccountId(
                        oldAccountId.takeIf { it.isNotBlank() } ?: orderResult.parameter)
                    paramBuilder.setSubscriptionUpdateParams(
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(stockAnyOldPurchase.purchaseToken).build()
                    )
                } else {
                    paramBuilder.setObfuscatedAccountId(orderResult.parameter)
                }
            } else {
                paramBuilder.setObfuscatedAccountId(orderResult.parameter)
            }

            // A non-OK launch result is reported, but run still goes on to notifyPending.
            val result = owner.billingClient.launchBillingFlow(activity, paramBuilder.build())
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                owner.callback?.onError(result.responseCode, result.debugMessage)
            }

            // notifyPending runs on IO after every launch attempt, whatever its result.
            withContext(Dispatchers.IO) {
                owner.notifyPending(item, orderResult)
            }
        } catch (e: Exception) {
            Log.getStackTraceString(e)
            // Any exception from any step, callbacks included, is reported as code 1000 with no
            // message.
            owner.callback?.onError(1000)
        }
    }
}
