package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

//阅读页水印 文字/图片
data class ReadPageWatermark(
        @SerializedName("ChapterId")
        val chapterId: String = "",   //章节ID
        @SerializedName("ImgWatermark")
        val imgWatermarkStr: String = "",   //图片水印字符串
        @SerializedName("WordWatermark")
        val wordWatermark: ReadPageWatermarkWord? = null     //文字水印
)
