/*
 * Room entity storing reading progress in the read_records table: book name, chapter index, id and
 * name, the page within the chapter, and the last reading time. bookId is the primary key, so the
 * table holds at most one row per book. The hand-written equals, hashCode and toString all cover
 * the same seven fields. Two instances are therefore equal only when every field matches,
 * lastReadingTime included.
 */
package com.tormelin.ereader.repository.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only chapterIndex has an explicit ColumnInfo name, and it matches the property name. The other
 * properties take Room's default column name, which is the property name.
 */
@Entity(tableName = "read_records")
class ReadRecordEntity constructor(
    @PrimaryKey val bookId: String,
    var bookName: String, //书名
    @ColumnInfo(name = "chapterIndex") var chapterIndex: Int,
    var chapterPageIndex: Int,
    var chapterId: String,
    var chapterName: String,
    var lastReadingTime: Long
) : BaseEntity {
    /**
     * A mismatch in any field returns false at once. Null or any object that is not a
     * ReadRecordEntity also gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ReadRecordEntity) {
            if (bookId != other.bookId) return false
            if (bookName != other.bookName) return false
            if (chapterIndex != other.chapterIndex) return false
            if (chapterPageIndex != other.chapterPageIndex) return false
            if (chapterId != other.chapterId) return false
            if (chapterName != other.chapterName) return false
            if (lastReadingTime != other.lastReadingTime) return false
            return true
        }
        return false
    }

    /**
     * Folds the seven field hashes in the same order equals compares them, multiplying by 31
     * before each new field. For fields a then b the value is a*31+b. Equal records therefore hash
     * equally, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = bookId.hashCode()
        result *= 31
        result += bookName.hashCode()
        result *= 31
        result += chapterIndex.hashCode()
        result *= 31
        result += chapterPageIndex.hashCode()
        result *= 31
        result += chapterId.hashCode()
        result *= 31
        result += chapterName.hashCode()
        result *= 31
        result += lastReadingTime.hashCode()
        return result
    }

    /**
     * Prints every field, in declaration order.
     */
    override fun toString(): String {
        return "ReadRecordEntity(bookId=$bookId, bookName=$bookName, chapterIndex=$chapterIndex, chapterPageIndex=$chapterPageIndex, chapterId=$chapterId, chapterName=$chapterName, lastReadingTime=$lastReadingTime)"
    }

}
