/*
 * Merges Google Play localized prices into the server's SKU list and rebuilds the shared
 * inAppLocalPriceMap and subsLocalPriceMap. Server items are indexed by itemId. Each Play item
 * with a matching server item becomes a SkuLocalPriceItem that pairs the server price and title
 * with Play's formatted price, micros and currency. Play items without a server match are dropped.
 */
package com.tormelin.ereader.repository

import androidx.collection.ArrayMap
import com.tormelin.component.pay.base.model.PurchaseItemMonetization
import com.tormelin.ereader.model.SkuItem
import com.tormelin.ereader.model.SkuLocalPriceItem
import kotlinx.coroutines.sync.withLock

/**
 * 将Google Play的本地化价格合并到网络请求的sku列表中。
 * @param newLocalPriceInAppItemList 从GooglePlay接口中查到的[PurchaseType.IN_APP]类型的本地化定价信息。其中的[PurchaseItemMonetization.itemId]在网络请求的 [SkuListPage.inAppItemList]有相同的。
 * @param newLocalPriceSubsAppItemList 从GooglePlay接口中查到的[PurchaseType.SUBS]类型的本地化定价信息。其中的[PurchaseItemMonetization.itemId]在网络请求的 [SkuListPage.subsItemList]有相同的。
 */
internal suspend fun updateLocalPriceItems(
    newLocalPriceInAppItemList: ArrayList<PurchaseItemMonetization>,
    newLocalPriceSubsAppItemList: ArrayList<PurchaseItemMonetization>
) {
    // The lock makes the clear-and-refill of both maps one step for any other code that also takes
    // localPriceMutex.
    localPriceMutex.withLock {
        // Both maps are rebuilt from scratch, so items absent from this callback lose their
        // previous local price.
        inAppLocalPriceMap.clear()
        subsLocalPriceMap.clear()

        /** 网络接口返回来的 [PurchaseType.IN_APP]类型的sku列表 */
        val netInAppItemMap = ArrayMap<String, SkuItem>()
        /** 网络接口返回来的 [PurchaseType.SUBS]类型的sku列表 */
        val netSubsItemMap = ArrayMap<String, SkuItem>()

        // If skuListPage is null, both index maps stay empty and no local prices are stored at
        // all.
        skuListPage?.inAppItemList?.forEach { netInAppItem ->
            netInAppItemMap[netInAppItem.itemId] = netInAppItem
        }
        skuListPage?.subsItemList?.forEach { netSubsItem ->
            netSubsItemMap[netSubsItem.itemId] = netSubsItem
        }

        // A later Play item with the same itemId overwrites the earlier in-app entry.
        newLocalPriceInAppItemList.forEach { localPriceItem ->
            netInAppItemMap[localPriceItem.itemId]?.let { matchNetSkuItem ->
                inAppLocalPriceMap[localPriceItem.itemId] = SkuLocalPriceItem(
                    itemId = localPriceItem.itemId,
                    price = matchNetSkuItem.price,
                    title = matchNetSkuItem.title,
                    priceLocal = localPriceItem.formattedPrice,
                    priceAmountMicros = localPriceItem.priceAmountMicros,
                    priceCurrencyCode = localPriceItem.priceCurrencyCode
                )
            }
        }

        newLocalPriceSubsAppItemList.forEach { localPriceItem ->
            val netSkuItem = netSubsItemMap[localPriceItem.itemId]
            if (netSkuItem != null) {
                // A null offerId is stored as an empty string.
                val skuItem = SkuLocalPriceItem(
                    itemId = localPriceItem.itemId,
                    price = netSkuItem.price,
                    title = netSkuItem.title,
                    priceLocal = localPriceItem.formattedPrice,
                    priceAmountMicros = localPriceItem.priceAmountMicros,
                    priceCurrencyCode = localPriceItem.priceCurrencyCode,
                    basePlanId = localPriceItem.basePlanId,
                    offerId = localPriceItem.offerId ?: "",
                    isOfferPrice = localPriceItem.isOfferPrice
                )
                // Subscriptions keep every match, so two Play entries for one itemId with
                // different basePlanId or offerId give a two-element list.
                val itemList = subsLocalPriceMap[localPriceItem.itemId]
                if (itemList == null) {
                    subsLocalPriceMap[localPriceItem.itemId] = arrayListOf(skuItem)
                } else {
                    itemList.add(skuItem)
                }
            }
        }
    }
}
