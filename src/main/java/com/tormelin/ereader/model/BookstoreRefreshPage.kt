package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 换一换翻页数据
 */
data class BookstoreRefreshPage(

    /**
     * 跳过从前面书籍
     */
    @SerializedName("SkipBooks")
    val skipBooks: Int = 0,

    @SerializedName("BookList")
    val item: BookstoreChannelItem = BookstoreChannelItem(),

    ) : Serializable
