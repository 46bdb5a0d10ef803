/*
 * Holds the quick-help entries read from the JSON key ProblemList, empty by default.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class QuickHelpListPage(
    @SerializedName("ProblemList")
    val itemList: ArrayList<QuickHelpItem> = arrayListOf(),
)
