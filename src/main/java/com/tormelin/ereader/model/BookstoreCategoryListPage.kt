package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书城 - 书城分类接口
 * 接口返回数据映射
 */
data class BookstoreCategoryListPage(
    @SerializedName("module")
    val categoryTabList: ArrayList<BookstoreCategoryTab> = ArrayList()
) : Serializable
