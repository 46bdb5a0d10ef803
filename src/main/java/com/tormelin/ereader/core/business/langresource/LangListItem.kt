/*
 * One language entry, whose id and name come from the JSON keys LangId and LangName.
 */
package com.tormelin.ereader.core.business.langresource

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LangListItem(
    @SerializedName("LangId")
    val langId: Int=0,
    @SerializedName("LangName")
    val langName: String="",
) : Serializable
