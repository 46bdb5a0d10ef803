/*
 * Describes a push-book popup by title, style code and book page, with checks on the style code.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PushBookPopupPage(
    @SerializedName("PopTitle")
    val title: String = "",

    @SerializedName("Style")
    val style: String = "",

    @SerializedName("BookInfo")
    var pushBookPopupBookPage: PushBookPopupBookPage = PushBookPopupBookPage(),
) : Serializable {

    /**
     * H11 alone counts as single; H12 gives false.
     */
    fun isSingleStyle(): Boolean {
        return style == "H11"
    }

    /**
     * An empty style or any code besides H11 and H12 is invalid.
     */
    fun isValidStyle(): Boolean {
        return style == "H11" || style == "H12"
    }
}
