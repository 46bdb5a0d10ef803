/*
 * Adds a deferred deep-link fetch that takes a listener, and a release step, to the common
 * reporting contract.
 */
package com.tormelin.ereader.report.base.thirdservice

interface IReportFacebookService : IReportThirdService {
    fun releaseDeepLink()
    fun startFetchDeepLink(listener: OnFacebookDeepLinkListener)
}
