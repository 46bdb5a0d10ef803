/*
 * Holds one book tag name, which Gson reads from the JSON key TagName.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets tags be written with Java object serialization.
 */
data class BookstoreChannelItemBookTag(@SerializedName("TagName") val tagName: String = "") : Serializable
