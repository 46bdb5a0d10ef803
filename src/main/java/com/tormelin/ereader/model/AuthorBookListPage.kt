/*
 * Holds one page of an author's books plus the author's details; the paging key is lowercase,
 * unlike the others.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AuthorBookListPage (
    @SerializedName("Author")val authorInfo: AuthorInfo = AuthorInfo(),
    @SerializedName("BookList")val bookList:ArrayList<AuthorBookItem> = ArrayList(),
    @SerializedName("pagination")val pagination: Pagination = Pagination(),
) : Serializable
