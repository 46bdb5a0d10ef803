/*
 * Wraps a single tag name read from the JSON key TagName.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AuthorBookItemTag (
    @SerializedName("TagName")val tagName:String = ""
) : Serializable
