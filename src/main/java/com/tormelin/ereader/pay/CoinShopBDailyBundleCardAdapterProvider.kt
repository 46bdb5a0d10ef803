/*
 * Creates a new CoinShopBundleCardBAdapter each time this provider is invoked.
 */
package com.tormelin.ereader.pay

object CoinShopBDailyBundleCardAdapterProvider : () -> CoinShopBundleCardBAdapter {
    override fun invoke(): CoinShopBundleCardBAdapter {
        return CoinShopBundleCardBAdapter()
    }
}
