/*
 * Serializes an AdMob paid-event value, ad unit and mediation adapter into one JSON string and
 * uploads it as a single event through the shared repository.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.repository.AppCommonRepository
import com.google.android.gms.ads.AdValue

import org.json.JSONObject

internal suspend fun uploadPainEventAdValue(
    adValue: AdValue,
    adUnitId: String?,
    mediationAdapterClassName: String?
) {
    val json = JSONObject()
    json.put("valueMicros", adValue.valueMicros)
    json.put("currencyCode", adValue.currencyCode)
    json.put("precisionType", adValue.precisionType)
    // Null ad unit or adapter names become empty strings, so every key is present in the JSON.
    json.put("adUnitId", adUnitId ?: "")
    json.put("mediationAdapterClassName", mediationAdapterClassName ?: "")
    AppCommonRepository.uploadEvents(
        eventName = "AdMobPainEvent",
        arrayListOf(json.toString()),
        arrayListOf()
    )
}
