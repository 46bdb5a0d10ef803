package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书籍基本信息
 */
data class BookBasicInfo(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("AuthorName")
    val authorName: String = "",
    @SerializedName("ImgUrl")
    val imgUrl: String = "",
    @SerializedName("Introduce")
    val introduce: String = "",
    @SerializedName("Star")
    val star: Int = 0,
    @SerializedName("ReaderNum")
    val readerNum: Int = 0,
    @SerializedName("FocusNum")
    val focusNum: Int = 0,
    @SerializedName("UpdateChapter")
    val updateChapter: String = "",
    @SerializedName("Updatetime")
    val updateTime: String = "",
    @SerializedName("ChapterNum")
    val chapterNum: Int = 0,
    @SerializedName("LastChapterId")
    val lastChapterId: String = "",
    @SerializedName("NextChapterId")
    val nextChapterId: String = "",
    @SerializedName("ChapterName")
    val chapterName: String = "",
    @SerializedName("CName")
    val categoryName: String = "",
    @SerializedName("Prompt")
    val prompt: String = "",
    @SerializedName("JiFenIsOpen")
    val pointSquareIsOpen: Boolean = false,
    @SerializedName("JiFenLink")
    val pointSquareLink: String = "",
    @SerializedName("CloseLink")
    val closeLink: String = "",
    @SerializedName("InviteFriendsCodeLink")
    val inviteFriendsCodeLink: String = "",
): Serializable
