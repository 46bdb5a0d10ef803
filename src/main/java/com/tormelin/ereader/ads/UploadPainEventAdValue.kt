package com.tormelin.ereader.ads

import com.tormelin.ereader.repository.AppCommonRepository

import org.json.JSONObject

/**
 * 上传付费事件
 * @param platform 广告平台
 * @param valueMicros 价值
 * @param currencyCode 货币
 * @param precisionType 精确度类型
 * @param adUnitId 广告Id
 * @param mediationAdapterClassName 广告供应商
 */
internal suspend fun uploadPainEventAdValue(
    platform: AdPlatform,
    valueMicros: String,
    currencyCode: String,
    precisionType: String,
    adUnitId: String?,
    mediationAdapterClassName: String?
) {
    // key：AdMobPainEvent
    // data：JSONArray（内容为JSONObject）
    /**
     * {
     *     platform:Admob,
     * 	   valueMicros：  ,
     *     currencyCode:    ,
     *     precisionType:    ,
     *     adUnitId:    ,
     *     mediationAdapterClassName：,
     * }
     */
    val jsonObject = JSONObject().apply {
        // Any platform other than ADMOB is labelled "Max".
        put(
            "platform",
            if (platform == AdPlatform.ADMOB) "Admob" else "Max"
        )
        put("valueMicros", valueMicros)
        put("currencyCode", currencyCode)
        put("precisionType", precisionType)
        // Null IDs are sent as empty strings so every record has the same keys.
        put("adUnitId", adUnitId ?: "")
        put("mediationAdapterClassName", mediationAdapterClassName ?: "")
    }
    // Uploaded as one serialized JSON object under the AdMobPainEvent key, with an empty second
    // list.
    AppCommonRepository.uploadEvents(
        "AdMobPainEvent",
        arrayListOf(
            jsonObject.toString()
        ), arrayListOf()
    )
}
