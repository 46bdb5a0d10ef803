/*
 * Models a sub-comment commit reply that Gson fills from the JSON keys named in each
 * SerializedName annotation.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * All parameters have defaults, so keys missing from the JSON keep them, and Java serialization
 * also needs CommitSubCommentResultForm to be Serializable.
 */
data class CommitSubCommentResultPage(
        @SerializedName("ActionNewCount")
        val actionNewCount: Int = 0,
        @SerializedName("ActionNewCountString")
        val actionNewCountString: String = "",
        @SerializedName("ActionNewStatus")
        val actionNewStatus: Int = 0,
        @SerializedName("EnumActionNewStatus")
        val enumActionNewStatus: Int = 0,
        @SerializedName("FormList")
        val formList: ArrayList<CommitSubCommentResultForm> = arrayListOf(),
        @SerializedName("Message")
        val message: String = ""
) : Serializable {
}
