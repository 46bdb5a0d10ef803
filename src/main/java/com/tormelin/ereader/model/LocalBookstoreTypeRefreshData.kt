/*
 * Immutable, serializable bundle for refreshing one bookstore item, carrying its header, books,
 * tags and banners.
 */
package com.tormelin.ereader.model

import java.io.Serializable

/**
 * Position and itemType default to -1; each list defaults to a new empty ArrayList, whose contents
 * stay mutable even though the reference is val.
 */
data class LocalBookstoreTypeRefreshData(val position: Int = -1,
                                         val itemType: Int = -1,
                                         val skipBooks: Int = 0,
                                         val header: BookstoreChannelItemHead = BookstoreChannelItemHead(),
                                         val bookList: ArrayList<BookstoreChannelItemBook> = ArrayList(),
                                         val tagList: ArrayList<BookstoreChannelItemTag> = ArrayList(),
                                         val banner: ArrayList<BookstoreChannelItemBanner> = ArrayList()):Serializable
