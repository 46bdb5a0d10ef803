/*
 * Holds one book recommendation for the chapter end page, filled by Gson from the JSON keys named
 * in @SerializedName, with empty or zero defaults for absent keys. Callers check isBookRecommend
 * for a usable book id and isEffective for expiry. The hand-written equals and hashCode compare
 * every field except the mutable type, so changing type leaves equality and hash unchanged.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 章节结束页，书籍推荐信息
 */
data class ChapterEndRecommendInfo(
    //书籍ID
    @SerializedName("BookId")
    val bookId: String = "",
    //标题
    @SerializedName("Title")
    val title: String = "",
    //标签
    @SerializedName("Tags")
    val tagList: ArrayList<ChapterEndBookRecommendInfoInfoTag> = arrayListOf(),
    //简介
    @SerializedName("Introduce")
    val bookDesc: String = "",
    //跳转链接
    @SerializedName("Href")
    val ndAction: String = "",
    //书名
    @SerializedName("BookName")
    val bookName: String = "",
    //推送消息id
    @SerializedName("SendId")
    val sendId: String = "",
    @SerializedName("Img")
    val coverUrl: String = "",
    //按钮文案
    @SerializedName("ButtonText")
    val buttonText: String = "",
    @SerializedName("UtcDateTimeStamp")
    val utcDateTimeStamp: Long = 0,
    var type: Int = 0,
) : Serializable {

    /**
     * 检查书籍推荐数据是否有效
     * @return true 书籍推荐数据有效，false 书籍推荐数据无效
     */
    fun isBookRecommend(): Boolean {
        // A blank id or the literal "0" counts as no recommendation; isNullOrBlank also copes with
        // a null that Gson may write over the non-null default.
        return (!bookId.isNullOrBlank() && bookId != "0")
    }

    /**
     * 活动时间没有过期
     * @return true 没过期
     */
    fun isEffective(): Boolean {
        // A zero timestamp means the recommendation never expires.
        return if (utcDateTimeStamp == 0L) {
            true
        } else {
            val currentTime = System.currentTimeMillis()
            val eventTime = utcDateTimeStamp * 1000 // 接口给的是秒级，这里转换为毫秒级
            // Example: 1700000000 seconds becomes 1700000000000 ms, and the item stays effective
            // only while the current time is strictly before that instant.
            currentTime < eventTime
        }
    }

    // type 不参与比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null and objects of any other class are never equal.
        if (javaClass != other?.javaClass) return false

        other as ChapterEndRecommendInfo

        if (bookId != other.bookId) return false
        if (title != other.title) return false
        if (tagList != other.tagList) return false
        if (bookDesc != other.bookDesc) return false
        if (ndAction != other.ndAction) return false
        if (bookName != other.bookName) return false
        if (sendId != other.sendId) return false
        if (coverUrl != other.coverUrl) return false
        if (buttonText != other.buttonText) return false
        return utcDateTimeStamp == other.utcDateTimeStamp
    }

    /**
     * Hashes the same ten fields that equals compares, in the same order, with the usual 31
     * multiplier, so equal objects get equal hashes; type is left out here too.
     */
    override fun hashCode(): Int {
        var result = bookId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + tagList.hashCode()
        result = 31 * result + bookDesc.hashCode()
        result = 31 * result + ndAction.hashCode()
        result = 31 * result + bookName.hashCode()
        result = 31 * result + sendId.hashCode()
        result = 31 * result + coverUrl.hashCode()
        result = 31 * result + buttonText.hashCode()
        result = 31 * result + utcDateTimeStamp.hashCode()
        return result
    }
}
