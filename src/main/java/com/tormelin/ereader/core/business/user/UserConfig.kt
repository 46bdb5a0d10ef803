/*
 * Gson-mapped user settings for book detail banners, the my-page refresh span and popup rules;
 * lastUpdateTime is stamped locally when the object is built.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserConfig(
    // 1：不展示, 2：图1风格（第二版方案），3：图1风格（第一版方案），
    @SerializedName("DetailStyleType")
    val bookDetailBannerScrollerAble: Int = 2,
    // 详情页banner的中下位置卡片样式
    @SerializedName("Style")
    val bookDetailBannerStyle: String = "S7",
    // 我的页刷新间隔(秒)
    @SerializedName("NextUpdateTimeSpan")
    val nextUpdateTimeSpan: Long = 0L,

    @SerializedName("PushBookPopupCfg")
    val pushBookPopupConfig: PushBookPopupConfig = PushBookPopupConfig(),

    // 本地赋值，断网前缓存时间
    val lastUpdateTime: Long = System.currentTimeMillis()
) : Serializable {
    /**
     * S7 maps to 1; S8 and any other string map to 2.
     */
    val bannerStyle: Int
        get() = when (bookDetailBannerStyle) {
            "S7" -> 1
            "S8" -> 2
            else -> 2
        }

    /**
     * 获取缓存有效时间
     */
    fun getCacheTime(): Long {
        // The span is in seconds, hence ×1000; for example, a span of 60 checked 5 s after
        // creation leaves 55000 ms, and the result turns negative once expired.
        return lastUpdateTime + nextUpdateTimeSpan * 1000 - System.currentTimeMillis()
    }
}
