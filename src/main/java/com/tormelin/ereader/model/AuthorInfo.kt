/*
 * Carries the author's name, tag and head image URL, each left empty when its JSON key is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AuthorInfo (
    @SerializedName("AuthorName")val authorName:String = "",
    @SerializedName("AuthorTag")val authorTag:String = "",
    @SerializedName("AuthorImg")val authorHeadImgUrl:String = "",
):Serializable
