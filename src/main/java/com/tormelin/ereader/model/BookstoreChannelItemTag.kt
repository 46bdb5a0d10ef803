/*
 * A tag item with an id and a name, mapped from the JSON keys "Id" and "TagName".
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookstoreChannelItemTag(
        @SerializedName(value = "Id")
        val id: Int = 0,
        @SerializedName(value = "TagName")
        val tagName: String = ""
):BookstoreChannelItemBase()
