/*
 * Sends one rechargeExposure analytics event per parameter entry, in list order; an empty list
 * sends nothing.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.SensorsDataReportParam

private suspend fun reportRechargeExposure(dataList: ArrayList<SensorsDataReportParam>) {
    for (dataItem in dataList) {
        SensorsDataHelper.track("rechargeExposure", dataItem.toEventParamsJson())
    }
}
