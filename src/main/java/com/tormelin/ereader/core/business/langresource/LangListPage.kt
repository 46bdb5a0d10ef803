/*
 * Body of the getLangList reply: LangListItem entries under LangInfoList, empty by default.
 */
package com.tormelin.ereader.core.business.langresource

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LangListPage(
    @SerializedName("LangInfoList")
    val langInfoList: ArrayList<LangListItem> = ArrayList(),
) : Serializable
