/*
 * Forwards the pay component's localized-price callback for in-app and subscription items straight
 * to PayBizManager.updateLocalPrice.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.pay.base.model.PurchaseItemMonetization
import com.tormelin.component.pay.base.service.OnPurchaseMonetizationListener

/**
 * 接口的GooglePlay的商品本地化价格信息回调之后的监听
 */
class GooglePlayLocalPriceListener : OnPurchaseMonetizationListener {

    override fun onPurchaseItemMonetizationResult(
        inAppItemList: ArrayList<PurchaseItemMonetization>,
        subsAppItemList: ArrayList<PurchaseItemMonetization>
    ) {
        // Nothing is filtered here, so both lists pass through unchanged, even when empty.
        PayBizManager.updateLocalPrice(inAppItemList, subsAppItemList)
    }
}
