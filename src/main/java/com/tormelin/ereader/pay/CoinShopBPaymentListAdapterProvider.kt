/*
 * Creates a new CoinShopPaymentListAdapter each time this provider is invoked.
 */
package com.tormelin.ereader.pay

object CoinShopBPaymentListAdapterProvider : () -> CoinShopPaymentListAdapter {
    override fun invoke(): CoinShopPaymentListAdapter {
        return CoinShopPaymentListAdapter()
    }
}
