package com.tormelin.ereader.util

import android.content.Context
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity

/**
 * Opens a book link: "readonline(bookid=..&chapterindex=..)" reads the book, "tobookdetail(bookid=..)"
 * shows it. Returns false for a link that is none of these.
 */
fun NdActionUtil.openHref(context: Context?, href: String?): Boolean {
    val action = parseAction(href) ?: return false
    val bookId = action.parsedActionParamsMap["bookid"] ?: return false
    when (action.actionName) {
        "readonline" -> ReadBookActivity.start(
            context, ReadIntentionData(bookId, "", action.parsedActionParamsMap["chapterindex"]?.toIntOrNull() ?: 0)
        )
        "tobookdetail" -> BookDetailActivity.start(context, bookId)
        else -> return false
    }
    return true
}
