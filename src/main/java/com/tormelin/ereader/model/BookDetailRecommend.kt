package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 小说详情页 -- 推荐书籍
 */
data class BookDetailRecommend(
    @SerializedName("BookId")
    val bookId: String = "",//书籍ID
    @SerializedName("Title")
    val bookName: String = "",//书籍名称
    @SerializedName("Tags")
    val tags: ArrayList<BookDetailRecommendTag> = arrayListOf(),//标签列表
    @SerializedName("Introduce")
    val introduce: String = "",//简介
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),//角标
    @SerializedName("StartReadingHref")
    val startReadLink: String = "",//跳转链接
    @SerializedName("Img")
    val imgUrl: String = "",//封面图片
    @SerializedName("ReadNum")
    val readNum: String = "",//阅读人数
    @SerializedName("Author")
    val authorName: String = "",//书籍作者
    @SerializedName("WordCount")
    val wordCount: String = "",//字数
    @SerializedName("Sort")
    val sort: Int = 0,//排序
    @SerializedName("Price")
    val price: Int = 0,//价格
    @SerializedName("PriceType")
    val priceType: Int = 0,//收费类型
    @SerializedName("BuyoutPrice")
    val buyoutPrice: Int = 0,//买断价格
    @SerializedName("Star")
    val star: Double = 0.0,//评分
) : BookDetailBookItemBase()
