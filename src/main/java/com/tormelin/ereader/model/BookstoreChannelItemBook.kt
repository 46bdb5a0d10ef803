package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 书城频道中的单个图书封装信息类
 *
 * @property bookId String
 * @property bookName String
 * @property tagList ArrayList<BookstoreChannelItemBookTag>
 * @property cornerMark BookCornerMark
 * @property startReadingLink String 开始阅读的链接
 * @property introduction String
 * @property coverUrl String
 * @property readNumStr String 阅读次数（字符串）
 * @property author String
 * @property wordCountStr String 字数的字符串
 * @property sort Int 排序
 * @property price Int 价格
 * @property fixedPrice Int 一口价价格
 * @property priceType Int 价格类型
 * @property firstChapterName String 第一章节名称
 * @property firstChapterDownloadUrl String 第一章节的下载链接
 */
data class BookstoreChannelItemBook(

        @SerializedName("BookId")
        val bookId: String = "",

        @SerializedName("Title")
        val bookName: String = "",

        @SerializedName("Tags")
        val tagList: ArrayList<BookstoreChannelItemBookTag> = arrayListOf(),

        @SerializedName("CornerMark")
        val cornerMark: BookCornerMark = BookCornerMark(),

        @SerializedName("StartReadingHref")
        val startReadingLink: String = "",

        @SerializedName("Introduce")
        val introduction: String = "",

        @SerializedName("Img")
        val coverUrl: String = "",

        @SerializedName("ReadNum")
        val readNumStr: String = "",

        @SerializedName("Author")
        val author: String = "",

        @SerializedName("WordCount")
        val wordCountStr: String = "",

        @SerializedName("Sort")
        val sort: Int = 0,

        @SerializedName("Price")
        val price: Int = 0,

        @SerializedName("BuyoutPrice")
        val fixedPrice: Int = 0,

        @SerializedName("PriceType")
        val priceType: Int = 0,

        @SerializedName("FirstChapterName")
        val firstChapterName: String = "",

        @SerializedName("FirstChapterUrl")
        val firstChapterDownloadUrl: String = ""

) : BookstoreChannelItemBase() {

    /**
     * Written out by hand because the data class sits on BookstoreChannelItemBase, and an explicit
     * override decides the output instead of any toString that base may define. It lists every
     * constructor property in declaration order, so a property added to the constructor must be
     * added here too or it will silently drop out of logs. Empty strings and zero prices print
     * as-is, so a book Gson filled only from defaults still shows every field name.
     */
    override fun toString(): String {
        // Nested values print through their own toString: tagList gives each tag as
        // BookstoreChannelItemBookTag(tagName=...) inside square brackets, and cornerMark uses
        // whatever BookCornerMark prints.
        return "BookstoreChannelItemBook(bookId=$bookId, " +
                "bookName=$bookName, " +
                "tagList=$tagList, " +
                "cornerMark=$cornerMark, " +
                "startReadingLink=$startReadingLink, " +
                "introduction=$introduction, " +
                "coverUrl=$coverUrl, " +
                "readNumStr=$readNumStr, " +
                "author=$author, " +
                "wordCountStr=$wordCountStr, " +
                "sort=$sort, " +
                "price=$price, " +
                "fixedPrice=$fixedPrice, " +
                "priceType=$priceType, " +
                "firstChapterName=$firstChapterName, " +
                "firstChapterDownloadUrl=$firstChapterDownloadUrl)"
    }

}
