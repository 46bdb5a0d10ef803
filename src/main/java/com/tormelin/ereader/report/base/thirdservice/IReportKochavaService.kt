/*
 * Adds a nullable Kochava deep-link listener setter to the common reporting contract.
 */
package com.tormelin.ereader.report.base.thirdservice

interface IReportKochavaService : IReportThirdService {
    fun setOnDeepLinkListener(listener: OnKochavaDeepLinkListener?)
}
