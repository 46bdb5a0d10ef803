/*
 * Gson-mapped remove-ad offer for the reader, with a check that it can be shown.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadBookRemoveAdInfo(
    @SerializedName("IsShowDelAd")
    val showRemoveAd: Boolean = false,
    @SerializedName("DelAdUrl")
    val removeAdUrl: String = "",
    @SerializedName("DelAdRemark")
    val removeAdRemark: String = "",
    @SerializedName("DelAdDetail")
    val removeAdDetail: String = ""
) : Serializable {

    /**
     * True only with the flag set and a non-blank URL and remark; the detail text may be empty.
     */
    fun isValid(): Boolean {
        return showRemoveAd
                && !removeAdUrl.isNullOrBlank()
                && !removeAdRemark.isNullOrBlank()
    }
}
