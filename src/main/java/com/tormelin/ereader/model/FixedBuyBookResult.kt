/*
 * Maps the JSON flag BookShelfHasUpdate onto needFetchBookshelf, which is false when the key is
 * absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FixedBuyBookResult(
    @SerializedName("BookShelfHasUpdate")
    val needFetchBookshelf: Boolean = false,
): Serializable
