/*
 * Batch-purchase prompt, a chapter-purchase flag held as an Int, and the whole-book price, read by
 * Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookDetailNavigationBatchBuy(
    @SerializedName("Prompt")
	val prompt : String = "",

	//是否可以章节购买
	@SerializedName("IsMulti")
	val isMulti: Int = 0,

	// 全书的总价
	@SerializedName("FullPrice")
	val fullPrice : Int = 0,

	) : Serializable
