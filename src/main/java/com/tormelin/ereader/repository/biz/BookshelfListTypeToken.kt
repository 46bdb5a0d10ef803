/*
 * Subclasses Gson's TypeToken so the generic type ArrayList<BookshelfBook> is kept at runtime for
 * deserialization.
 */
package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.model.BookshelfBook
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class BookshelfListTypeToken : TypeToken<ArrayList<BookshelfBook>>()
