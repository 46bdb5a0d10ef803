/*
 * Holds the bookshelf ad settings that Gson reads from JSON keys such as PositionIndex and
 * AdmobAdList, and gives each field a default value.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class BookshelfAdConfig(
    @SerializedName("PositionIndex")
    val positionIndex: Int = 0,
    @SerializedName("EveryNum")
    val everyNum: Int = 0,
    @SerializedName("MaxNum")
    val maxNum: Int = 0,
    @SerializedName("IsShowDelAd")
    val showRemoveAd: Boolean = false,
    @SerializedName("DelAdUrl")
    val removeAdUrl: String = "",
    @SerializedName("AdmobAdList")
    val adList: ArrayList<BookshelfAd> = ArrayList()
) : Serializable {

    /**
     * True only when the flag is on and the URL has at least one non-whitespace character, so an
     * empty or blank URL gives false.
     */
    fun showRemoveAdValid() = showRemoveAd && !removeAdUrl.isNullOrBlank()

}
