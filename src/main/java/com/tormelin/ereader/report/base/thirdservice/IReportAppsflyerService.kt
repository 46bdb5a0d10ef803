/*
 * Declares the AppsFlyer-specific reporting calls on top of the common contract: setting nullable
 * deep-link listeners and reporting a cart addition or content view by book id.
 */
package com.tormelin.ereader.report.base.thirdservice

interface IReportAppsflyerService : IReportThirdService {
    fun setOnUnifiedDeepLinkListener(listener: OnAppsflyerUnifiedDeepLinkListener?)
    fun setOnDeepLinkListener(listener: OnAppsflyerDeepLinkListener?)

    fun reportAddToCart(bookId: String, price: String)

    fun reportContentView(bookId: String)
}
