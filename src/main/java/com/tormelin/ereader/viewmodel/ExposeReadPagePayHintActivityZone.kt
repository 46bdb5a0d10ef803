package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.repository.AppCommonRepository

internal suspend fun ReadBookViewModel.exposeReadPagePayHintActivityZone(
    exposureDataList: ArrayList<String>
) {
    // Passes a copy so later changes to the caller's list do not reach the report.
    AppCommonRepository.reportExposure(
        1,
        ArrayList(exposureDataList)
    )
}
