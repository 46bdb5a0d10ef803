/*
 * Book detail navigation data: nullable batch-buy info, a share link, and a bookshelf flag, the
 * only var.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookDetailNavigation(

	@SerializedName("BatchBuy")
	val batchBuy : BookDetailNavigationBatchBuy? = null,

    @SerializedName("BookShareLink")
	val shareLink : String = "",

	@SerializedName("HasCollect")
    var inBookshelf : Boolean = false
	) : Serializable
