/*
 * Gson reads the server tab list and its refresh interval into this class, which also stores the
 * local fetch time so cache expiry can be computed.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookstoreServerTabListPage(
    @SerializedName("Channels")
    val tabList: ArrayList<BookstoreServerTab> = arrayListOf(),

    @SerializedName("NextUpdateTimeSpan")
    val nextUpdateTimeSpan : Long = 0,

    @SerializedName("SchemeId")
    val schemeId : Int = 0,
    /**
     * 拉取数据的时间，用于计算本地缓存时间
     */
    val lastUpdateTime : Long = System.currentTimeMillis()

) : Serializable {

    /**
     * Milliseconds left before the cache expires, with the interval read as seconds: fetched 10 s
     * ago with a span of 60 gives 50000, and a negative result means the cache is stale.
     */
    val cacheTime: Long
        get() = lastUpdateTime + nextUpdateTimeSpan * 1000 - System.currentTimeMillis()
}
