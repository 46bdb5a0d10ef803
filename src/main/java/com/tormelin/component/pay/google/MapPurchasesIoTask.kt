/*
 * Looks up Google Play details for every id in productList as a one-time (in-app) product. For
 * each product that has a one-time offer, it appends a PurchaseItemMonetization to the caller's
 * monetizationItems list. The query goes through owner.billingClient and suspends until Play
 * answers. Failures are only logged.
 */
package com.tormelin.component.pay.google

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.queryProductDetails
import com.tormelin.component.pay.base.model.PurchaseItemMonetization

/**
 * monetizationItems is filled in place and never cleared here, so the caller reads results from
 * its own list after run returns, and a second run appends duplicates.
 */
internal class MapPurchasesIoTask(
    private val productList: ArrayList<String>,
    private val owner: BillingManager,
    private val monetizationItems: ArrayList<PurchaseItemMonetization>
) {
    /**
     * Exceptions are caught and logged, not rethrown, so a caller cannot tell a failed query from
     * a product set with no one-time offers.
     */
    suspend fun run() {
        try {
            val products = mutableListOf<Product>()
            products.addAll(
                productList.map {
                    // Every id is requested as INAPP, so a subscription id comes back without
                    // oneTimePurchaseOfferDetails and is skipped below.
                    Product.newBuilder().setProductId(it)
                        .setProductType(BillingClient.ProductType.INAPP).build()
                }
            )
            val productQueryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products).build()
            val productDetailsResult = owner.billingClient.queryProductDetails(productQueryParams)
            // Any non-OK response adds nothing and reports nothing; the list keeps whatever it
            // held before.
            if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                productDetailsResult.productDetailsList?.forEach {
                    val oneTimePurchaseOfferDetails = it.oneTimePurchaseOfferDetails
                    // Products with no one-time offer are left out rather than added with empty
                    // prices.
                    if (oneTimePurchaseOfferDetails != null) {
                        val item = PurchaseItemMonetization(
                            false,
                            it.productId,
                            oneTimePurchaseOfferDetails.formattedPrice,
                            oneTimePurchaseOfferDetails.priceAmountMicros,
                            oneTimePurchaseOfferDetails.priceCurrencyCode
                        )
                        monetizationItems.add(item)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("CDPay", "查询一次性商品价格异常: ${Log.getStackTraceString(e)}")
        }
    }
}
