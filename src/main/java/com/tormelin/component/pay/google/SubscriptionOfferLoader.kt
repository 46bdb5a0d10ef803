/*
 * Loads subscription offer prices from Google Play for the requested product ids and appends one
 * PurchaseItemMonetization per matching offer to the caller-supplied monetizationItems list. Ids
 * are normalized through manager.stripSuffix and deduplicated before a single SUBS product-details
 * query is made. Each returned product is then matched back to every original id that maps to it,
 * and the offers can be narrowed by a basePlanId written after a colon. Any exception is logged
 * and leaves the list holding whatever was already added.
 */
package com.tormelin.component.pay.google

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.tormelin.component.pay.base.model.PurchaseItemMonetization

internal suspend fun SubscriptionOfferLoader.invoke() {
    try {
        val queryProduct = arrayListOf<QueryProductDetailsParams.Product>()
        val mappedProductList = arrayListOf<String>()
        productIds.forEach {
            // Null or blank results and repeats are dropped, so two ids that map to the same
            // product produce a single query entry.
            manager.stripSuffix(it)?.apply {
                if (this.isNotBlank() && !mappedProductList.contains(this)) {
                    mappedProductList.add(this)
                }
            }
        }
        mappedProductList.forEach {
            queryProduct += QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }

        val params =
            QueryProductDetailsParams.newBuilder()
                .setProductList(queryProduct)
                .build()

        val productDetailsResult = manager.billingClient.queryProductDetails(params)
        // A non-OK response code or an empty product list adds nothing and is not logged.
        if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val productDetailsList = productDetailsResult.productDetailsList
            if (!productDetailsList.isNullOrEmpty()) {
                productDetailsList.forEach { value ->
                    val subscriptionOfferDetails = value.subscriptionOfferDetails
                    if (!subscriptionOfferDetails.isNullOrEmpty()) {
                        val subscriptionOfferMap = subscriptionOfferDetails

                        // Loops over the original ids, not the deduplicated ones, so two ids that
                        // strip to the same product each get their own items.
                        productIds.forEach {
                            if (manager.stripSuffix(it) == value.productId) {
                                // 形如 "商品ID:basePlanId" 时取出 basePlanId
                                val basePlanId =
                                    if (it.contains(":")) it.split(":").getOrNull(1) ?: "" else ""

                                subscriptionOfferMap
                                    .filter { offerDetails ->
                                        val result =
                                            basePlanId.isBlank() || offerDetails.basePlanId == basePlanId

                                        result
                                    }
                                    .forEach { offerDetails ->
                                        val finalPricePhase = offerDetails.pricingPhases.pricingPhaseList.getOrNull(0)
                                            ?: return@forEach

                                        val isTrialOffer =
                                            (!offerDetails.offerId.isNullOrBlank()) // offerId 非空为试用优惠

                                        monetizationItems += PurchaseItemMonetization(
                                            true,
                                            it,
                                            finalPricePhase.formattedPrice,
                                            finalPricePhase.priceAmountMicros,
                                            finalPricePhase.priceCurrencyCode,
                                            offerDetails.basePlanId,
                                            offerDetails.offerId,
                                            isTrialOffer
                                        )
                                    }

                            }
                        }

                    }
                }

            }
        }
    } catch (e: Exception) {
        Log.e(
            "CDPay",
            "查询订阅商品价格异常: " + Log.getStackTraceString(e)
        )
    }
}

internal data class SubscriptionOfferLoader(
    val productIds: ArrayList<String>,
    val manager: BillingManager,
    val monetizationItems: ArrayList<PurchaseItemMonetization>
)
