/*
 * Models one book on the bookshelf, which Gson reads from keys such as BookId, Name and
 * CornerMark; each field has a default of zero, false, empty text or a default BookCornerMark.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property is a val, so changing a field needs copy() to build a new instance.
 */
data class BookshelfBook(
    @SerializedName("BookId")
    val bookId:String ="",
    @SerializedName("ChapterId")
    val chapterId:String = "",
    @SerializedName("Cover")
    val coverUrl:String = "",
    @SerializedName("Name")
    val bookName:String = "",
    @SerializedName("NewChapterNum")
    val newChapterNum:Int = 0,
    @SerializedName("IsRecom")
    val isRecommend:Boolean = false,
    @SerializedName("Type")
    val type:Int = 0,
    @SerializedName("Index")
    val index:Int = 0,
    @SerializedName("BookFullText")
    val bookFullText:String = "",
    /** 上次看到的章节/新更章节 */
    @SerializedName("UpdateChapterName")
    val updateChapterName:String = "",
    /** 观看热度[读热度] */
    @SerializedName("ReadNumText")
    val readNumText: String = "",
    @SerializedName("TotalChapterNum")
    val totalChapterNum: Int = 0,
    /** 作者 */
    @SerializedName("AuthorName")
    val authorName: String = "",
    /** 标记 */
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),
    @SerializedName("ReadLargestChapter")
    val readLastChapter: Int = 0,
    @SerializedName("IsResetCornerMark")
    val isResetCornerMark: Boolean = false
) : MultiItemEntity, Serializable {
    /**
     * Always returns 0, which matches none of the BookshelfAdapterItem type constants (1 to 3);
     * the type and index fields play no part in it.
     */
    override val itemType: Int
        get() = 0
}
