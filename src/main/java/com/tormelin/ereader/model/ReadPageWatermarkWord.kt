/*
 * Text watermark parsed by Gson from the JSON keys Pos and Words, defaulting to 0 and empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ReadPageWatermarkWord(
        @SerializedName("Pos")
        val pos: Int = 0,     //顺序
        @SerializedName("Words")
        val words: String = "" //水印内容
)
