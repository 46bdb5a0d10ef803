/*
 * Holds the bookshelf top recommendation response as Gson maps it from the capitalised JSON keys:
 * a banner, the recommended books, and the new-user welfare package flag and details.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.core.business.user.UserNewCardInfo
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so a key absent from the JSON leaves an empty banner or list, and
 * welfarePackageInfo alone may be null.
 */
data class BookshelfTopRecommendPage(
    @SerializedName("BookShelfTopImg")
    val bookshelfTopBanner: BookshelfTopBanner = BookshelfTopBanner(),
    @SerializedName("BookList")
    val bookList: ArrayList<BookshelfTopRecommendBook> = arrayListOf(),
    // 是否展示新人福包
    @SerializedName("ShowWelfarePackage")
    val showWelfarePackage: Boolean = false,
    @SerializedName("WelfarePackageInfo")
    val welfarePackageInfo: UserNewCardInfo? = null
) : Serializable
