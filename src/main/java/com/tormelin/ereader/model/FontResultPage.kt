/*
 * Wraps the font list found under the JSON key Fonts, defaulting to an empty list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FontResultPage(
    @SerializedName("Fonts")
    val fontList: ArrayList<Font> = ArrayList()
): Serializable
