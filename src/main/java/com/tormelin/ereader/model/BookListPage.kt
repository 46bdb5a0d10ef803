/*
 * Wraps the book list detail, which arrives in the JSON under the key "module".
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookListPage(
    @SerializedName("module")
    val listDetail: BookListDetail = BookListDetail()
) : Serializable
