package com.tormelin.ereader.util

import com.tormelin.ereader.model.BookListBook
import org.junit.Assert.assertEquals
import org.junit.Test

/** A server link "ndaction:name(k=v&...)": names are lower-cased, values URL-decoded; other links are no action. */
class NdActionParseTest {

    @Test
    fun bookListBookTakesItsSendIdFromTheLink() {
        // "s%207" decodes to "s 7", and the action name "ToBookDetail" is lower-cased.
        val book = BookListBook(url = "NdAction:ToBookDetail(BookId=42&SendId=s%207)").apply { parseSendId() }
        assertEquals("s 7", book.sendId)
        assertEquals("tobookdetail", NdActionUtil.parseAction(book.url)?.actionName)
        // A link that is not an ndaction leaves the given sendId unchanged.
        val web = BookListBook(url = "https://example.org/x", sendId = "kept").apply { parseSendId() }
        assertEquals("kept", web.sendId)
    }
}
