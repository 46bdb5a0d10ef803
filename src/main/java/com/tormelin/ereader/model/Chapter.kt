/*
 * Describes one chapter parsed from JSON, along with a mutable isFileExist flag. That flag is
 * filled in later by checkFileExist from BookChapterManager.hasChapterFile, using the book id and
 * this chapter's id.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.readerengine.BookChapterManager
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Chapter(
    val id: String = "",
    val name: String = "",
    val license: String = "",
    val url: String = "",
    val coin: String = "",
    @SerializedName("coin_original")
    val coinOriginal: String = "",
    @SerializedName("buymessagevalue")
    val buyMessageValue: String = "",
    @SerializedName("voice_url")
    val voiceUrl: String = "",
    @SerializedName("voice_length")
    val voiceLength: Int = 0,
    @SerializedName("volumeallindex")
    val volumeAllIndex: Int = 0,
    @SerializedName("itemid")
    val itemId: String = "",
    @SerializedName("islock")
    val isLock : Boolean = false,
    @SerializedName("AdModel")
    val AdModel : Int = 0,
    @SerializedName("LockType")
    val lockType: Int = 0,
    var isFileExist: Boolean = false,
) : Serializable {
    /**
     * Call this with the owning book's id before reading isFileExist; until then the flag keeps
     * its default of false.
     */
    fun checkFileExist(bookId: String) {
        isFileExist = BookChapterManager.hasChapterFile(bookId, id)
    }

    /**
     * Computed on each read, so it always reflects name as passed through stripLeadingTag.
     */
    val chapterName: String
        get() = BookChapterManager.stripLeadingTag(name)

    fun isCoinZero(): Boolean {
        // Uses an exact string match: "0" gives true, while "00" or "0.0" give false.
        return "0".equals(coin)
    }

    fun isFreeChapter(): Boolean {
        // Checks license rather than coin; ignoring case makes no difference for the digit "0".
        return license.equals("0", ignoreCase = true)
    }

}
